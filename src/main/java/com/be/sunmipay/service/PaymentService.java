/*
 * Holds one binding to the payment service process and forwards JSON strings to it. init binds
 * using an explicit package and action. The connection callback then stores the remote interface
 * and clears it when the service goes away, so callPayment can reach the service only between
 * connection and disconnection. release unbinds and forgets the context.
 */
package com.be.sunmipay.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.be.sunmipay.PaymentAidlInterface;

public class PaymentService {

    private Context context;
    private PaymentAidlInterface iBinder;

    private PaymentService() {
    }

    private static class PaymentServiceHolder {
        /**
         * Created once, when the holder class is first loaded by getInstance or init.
         */
        private static PaymentService mInstance = new PaymentService();
    }

    public boolean init(Application context) {
        if (context != null) {
            this.context = context;
            Intent intent = new Intent();
            intent.setPackage("com.sunmi.payment");
            intent.setAction("sunmi.payment.action.entry.aidl");
            // Binding is asynchronous: true only means the request was accepted, and iBinder stays
            // null until onServiceConnected runs.
            return this.context.bindService(intent, PaymentServiceHolder.mInstance.serviceConnection, Context.BIND_AUTO_CREATE);
        }
        return false;
    }

    public static PaymentService getInstance() {
        return PaymentServiceHolder.mInstance;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iBinder = PaymentAidlInterface.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            iBinder = null;
        }
    };

    public boolean callPayment(String data) {
        if (data != null) {
            // Read once into a local so that a disconnect between the null check and the call
            // cannot null it while it is in use.
            PaymentAidlInterface binder = iBinder;
            if (binder != null) {
                try {
                    binder.call(data);
                    // call returns nothing, so true only means the string was delivered without a
                    // remote error.
                    return true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public void release() {
        if (context != null) {
            context.unbindService(serviceConnection);
        }
        context = null;
    }

}
