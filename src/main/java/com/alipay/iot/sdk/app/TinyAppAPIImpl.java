/*
 * Forwards tiny app state reports and handler registrations to a service through nano IPC calls
 * with protobuf messages. Each call needs a non-empty IoT ID, a device status of 1 and a non-null
 * device ID. It returns -1 when a check fails or no response arrives, and the service's result
 * code otherwise. A register that succeeds stores its callback by IoT ID. initialize subscribes to
 * "rpcTinyAppUpdate" and passes each update to every stored callback. finallize unsubscribes and
 * empties the map, and registerReconnect sends every stored registration again.
 */
package com.alipay.iot.sdk.app;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.iot.sdk.APIManager;
import com.alipay.iot.sdk.ipc.IpcSubscribeCallback;
import com.alipay.iot.sdk.utils.AlipayIoTLogger;
import com.alipay.iot.service.proto.TinyApp;
import com.google.protobuf.GeneratedMessageV3;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TinyAppAPIImpl implements TinyAppAPI {

    private static final String TAG = "TinyApp";
    /**
     * Timeout value passed unchanged to every NanoIpcCallWithPb call in this class.
     */
    private static final int NANO_IPC_CALL_TIMEOUT = 500;
    // key, IoT ID
    private Map<String, TinyAppHandleCallback> mTinyAppHandleMap = new HashMap<>();

    /**
     * Copies only appId and version from each protobuf entry. stateType stays null, status stays 0
     * and message is set to "". An empty protobuf list gives an empty result list.
     */
    private List<TinyAppInfo> createTinyAppInfos(TinyApp.TinyAppList appList) {
        List<TinyAppInfo> infos = new ArrayList<>();
        for (TinyApp.TinyAppInfo appInfo : appList.getTinyAppInfosList()) {
            TinyAppInfo info = new TinyAppInfo();
            info.appId = appInfo.getAppId();
            info.version = appInfo.getVersion();
            info.message = "";
            infos.add(info);
        }
        return infos;
    }

    /**
     * Receives "rpcTinyAppUpdate" pushes only after initialize has subscribed. The cast depends on
     * the TinyAppList class given at subscription.
     */
    private IpcSubscribeCallback mTinyAppUpdateCallback = new IpcSubscribeCallback() {
        @Override
        public void onRecvSubscribeIpcMsg(String msgName, GeneratedMessageV3 req) {
            final TinyApp.TinyAppList appList = (TinyApp.TinyAppList) req;

            if (appList.getTinyAppInfosList() == null) {
                return;
            }

            for (Map.Entry<String, TinyAppHandleCallback> entry : mTinyAppHandleMap.entrySet()) {
                // A new list is built for each callback, so one callback changing its list does
                // not change what the others receive.
                entry.getValue().onTinyAppUpdated(createTinyAppInfos(appList));
            }
        }
    };

    @Override
    public int reportTinyAppRunState(String iotId, TinyAppInfo tinyAppState) {
        // These checks return -1 before any IPC. -1 also means no response, so a caller cannot
        // tell the two cases apart.
        if (iotId.isEmpty()) {
            return -1;
        }
        if (TextUtils.isEmpty(tinyAppState.appId)) {
            return -1;
        }
        if (tinyAppState.stateType == null) {
            return -1;
        }

        String deviceId = APIManager.getInstance().getDeviceAPI().getDeviceId();
        // The device must report status 1 and a device ID, or nothing is sent.
        if (APIManager.getInstance().getDeviceAPI().getDeviceStatus() != 1 || deviceId == null) {
            return -1;
        }
        TinyApp.TinyAppRsp rsp = null;
        try {
            // Maps the enum ordinal to the protobuf run state number, so reordering RunStateType
            // changes what is reported.
            TinyApp.RunState runState = TinyApp.RunState.forNumber(tinyAppState.stateType.ordinal());
            // A null version or message is sent as "", because protobuf builder setters reject
            // null strings.
            rsp = (TinyApp.TinyAppRsp) APIManager.getInstance().getIpcClientAPI().NanoIpcCallWithPb(
                    "rpcTinyAppRunState",
                    TinyApp.TinyAppRunStateReportReq.newBuilder()
                            .setTargetId(iotId)
                            .setAppId(tinyAppState.appId)
                            .setRunState(runState)
                            .setStatus(tinyAppState.status)
                            .setVersion(tinyAppState.version != null ? tinyAppState.version : "")
                            .setMsg(tinyAppState.message != null ? tinyAppState.message : "")
                            .build(),
                    TinyApp.TinyAppRsp.class, NANO_IPC_CALL_TIMEOUT);
        } catch (NoSuchMethodException e) {
            // Any exception leaves rsp null, and the method then returns -1.
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rsp != null) {
            // The service's result code is passed back unchanged, whether or not it means success.
            return rsp.getResult();
        }
        return -1;
    }

    @Override
    public int registerTinyAppHandleCallback(String iotId, TinyAppHandleCallback callback) {
        if (iotId.isEmpty()) {
            return -1;
        }
        // Uses the same device checks as reportTinyAppRunState.
        String deviceId = APIManager.getInstance().getDeviceAPI().getDeviceId();
        if (APIManager.getInstance().getDeviceAPI().getDeviceStatus() != 1 || deviceId == null) {
            return -1;
        }
        TinyApp.TinyAppRsp rsp = null;
        try {
            rsp = (TinyApp.TinyAppRsp) APIManager.getInstance().getIpcClientAPI().NanoIpcCallWithPb(
                    "rpcRegisterTinyHandler",
                    TinyApp.TinyAppHandlerRegisterReq.newBuilder()
                            .setTargetId(iotId)
                            .build(),
                    TinyApp.TinyAppRsp.class, NANO_IPC_CALL_TIMEOUT);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rsp != null) {
            final int result = rsp.getResult();
            if (result == 0) {
                // The callback is stored only when the service returns 0. Registering the same IoT
                // ID again replaces the earlier callback.
                mTinyAppHandleMap.put(iotId, callback);
            }
            return result;
        }
        return -1;
    }

    @Override
    public int unregisterTinyAppHandle(String iotId) {
        if (iotId.isEmpty()) {
            return -1;
        }
        String deviceId = APIManager.getInstance().getDeviceAPI().getDeviceId();
        if (APIManager.getInstance().getDeviceAPI().getDeviceStatus() != 1 || deviceId == null) {
            return -1;
        }
        TinyApp.TinyAppRsp rsp = null;
        try {
            rsp = (TinyApp.TinyAppRsp) APIManager.getInstance().getIpcClientAPI().NanoIpcCallWithPb(
                    "rpcUnRegisterTinyHandler",
                    TinyApp.TinyAppHandlerUnRegisterReq.newBuilder()
                            .setTargetId(iotId)
                            .build(),
                    TinyApp.TinyAppRsp.class, NANO_IPC_CALL_TIMEOUT);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rsp != null) {
            final int result = rsp.getResult();
            // The local entry goes only after the service confirms with 0. After a failed
            // unregister the callback still gets updates and is still replayed by
            // registerReconnect.
            if (result == 0 && mTinyAppHandleMap.containsKey(iotId)) {
                mTinyAppHandleMap.remove(iotId);
            }

            return result;
        }
        return -1;
    }

    @Override
    public void initialize(Context context, String appPkg) {
        // Updates reach stored callbacks only after this subscription, so initialize must run
        // before registrations are useful.
        APIManager.getInstance().getIpcClientAPI().SubscribeIpcMsg("rpcTinyAppUpdate", mTinyAppUpdateCallback, TinyApp.TinyAppList.class);
    }

    @Override
    public void finallize() {
        APIManager.getInstance().getIpcClientAPI().UnsubscribeIpcMsg("rpcTinyAppUpdate");
        // With the map cleared, registerReconnect does nothing until callbacks are registered
        // again.
        mTinyAppHandleMap.clear();
    }

    /**
     * Sends the register request again for each stored IoT ID with its callback. Changing the map
     * while looping over it is fine here: each put hits an existing key, which is not a structural
     * change to the HashMap. A failing re-register leaves the old entry in place.
     */
    public void registerReconnect() {
        if (!mTinyAppHandleMap.isEmpty()) {
            AlipayIoTLogger.d(TAG, "registerReconnect");
            for (Map.Entry<String, TinyAppHandleCallback> entry : mTinyAppHandleMap.entrySet()) {
                registerTinyAppHandleCallback(entry.getKey(), entry.getValue());
            }
        }
    }
}
