package com.alipay.iot.sdk;

import android.content.Context;

import com.alipay.iot.sdk.datadriver.DataDriverAPI;
import com.alipay.iot.sdk.device.DeviceAPI;
import com.alipay.iot.sdk.ipc.IpcClientAPI;
import com.alipay.iot.sdk.payment.PaymentAPI;

/**
 * Stand-in for the Alipay IoT SDK's entry point (the SDK is not served by any registry): only the
 * members the app calls, written from its callers. The device is set up by initialize; signing,
 * reports and IPC answers are made here, on the device.
 */
public class APIManager {
    private static final APIManager INSTANCE = new APIManager();
    private final DeviceAPI deviceAPI = new DeviceAPI();
    private final PaymentAPI paymentAPI = new PaymentAPI(deviceAPI);
    private final DataDriverAPI dataDriverAPI = new DataDriverAPI();
    private final IpcClientAPI ipcClientAPI = new IpcClientAPI(deviceAPI);

    public static APIManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String sivId, InitFinishCallback callback) {
        boolean ok = sivId != null && !sivId.isEmpty();
        if (ok) {
            deviceAPI.activate(context.getPackageName() + ":" + sivId);
        }
        callback.initFinished(ok);
    }

    public PaymentAPI getPaymentAPI() {
        return paymentAPI;
    }

    public DataDriverAPI getDataDriverAPI() {
        return dataDriverAPI;
    }

    public DeviceAPI getDeviceAPI() {
        return deviceAPI;
    }

    public IpcClientAPI getIpcClientAPI() {
        return ipcClientAPI;
    }
}
