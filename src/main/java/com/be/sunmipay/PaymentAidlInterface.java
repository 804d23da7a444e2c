/*
 * Binder plumbing for one remote method, call, which passes a single string to another process and
 * returns nothing. On the client side, Stub.asInterface returns the local implementation when the
 * binder lives in this process and otherwise wraps it in a Proxy. The Proxy writes the interface
 * token and the string into a parcel, sends transaction code 1, waits, and rethrows any failure
 * reported in the reply. On the serving side, onTransact checks the token, reads the string, runs
 * the subclass's call and marks the reply as successful. It also answers the descriptor query and
 * hands other codes to Binder.
 */
package com.be.sunmipay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PaymentAidlInterface extends IInterface {
    abstract class Stub extends Binder implements PaymentAidlInterface {
        /**
         * Both sides must use the same value: the proxy writes it as the interface token and
         * onTransact enforces it, so with a mismatch the serving side rejects the call.
         */
        private static final String DESCRIPTOR = "com.sunmi.payment.PaymentAidlInterface";
        static final int TRANSACTION_call = 1;

        private static class Proxy implements PaymentAidlInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void call(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(str);
                    // Flags 0 makes this a blocking two-way call, so readException can rethrow a
                    // remote failure here.
                    this.mRemote.transact(TRANSACTION_call, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels come from a shared pool and are handed back here even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PaymentAidlInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return !(localInterface instanceof PaymentAidlInterface) ? new Proxy(binder) : (PaymentAidlInterface) localInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_call) {
                data.enforceInterface(DESCRIPTOR);
                call(data.readString());
                reply.writeNoException();
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }
    }

    void call(String str) throws RemoteException;
}
