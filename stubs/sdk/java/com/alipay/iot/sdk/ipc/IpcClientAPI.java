package com.alipay.iot.sdk.ipc;

import com.alipay.iot.sdk.device.DeviceAPI;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Message;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Alipay IoT SDK's IPC client and the IoT service behind it (not served by any
 * registry). The service keeps the tiny-app handlers registered per target and the run states
 * reported, and answers each call with a result code: 0 done, 1 refused (an unknown target, or a
 * device that is not active). publish() is the service pushing a message to its subscribers.
 */
public class IpcClientAPI {
    private final DeviceAPI device;
    private final Set<String> handlers = new HashSet<>();
    private final Map<String, Object> runStates = new HashMap<>();
    private final Map<String, IpcSubscribeCallback> subscribers = new HashMap<>();

    public IpcClientAPI(DeviceAPI device) {
        this.device = device;
    }

    public synchronized Object NanoIpcCallWithPb(String rpc, GeneratedMessageV3 req, Class<?> rspType, int timeoutMs)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        String target = (String) field(req, "targetId");
        int result = 1;
        if (device.getDeviceStatus() == 1) {
            switch (rpc) {
                case "rpcRegisterTinyHandler":
                    handlers.add(target);
                    result = 0;
                    break;
                case "rpcUnRegisterTinyHandler":
                    result = handlers.remove(target) ? 0 : 1;
                    break;
                case "rpcTinyAppRunState":
                    runStates.put(target + "/" + field(req, "appId"), field(req, "runState"));
                    result = 0;
                    break;
                default:
                    break;
            }
        }
        Message.Builder builder = (Message.Builder) rspType.getMethod("newBuilder").invoke(null);
        builder.setField(builder.getDescriptorForType().findFieldByName("result"), result);
        return builder.build();
    }

    private static Object field(GeneratedMessageV3 msg, String name) {
        Descriptors.FieldDescriptor f = msg.getDescriptorForType().findFieldByName(name);
        return f == null ? null : msg.getField(f);
    }

    public synchronized void SubscribeIpcMsg(String msgName, IpcSubscribeCallback callback, Class<?> msgType) {
        subscribers.put(msgName, callback);
    }

    public synchronized void UnsubscribeIpcMsg(String msgName) {
        subscribers.remove(msgName);
    }

    public void publish(String msgName, GeneratedMessageV3 msg) {
        IpcSubscribeCallback callback;
        synchronized (this) {
            callback = subscribers.get(msgName);
        }
        if (callback != null) {
            callback.onRecvSubscribeIpcMsg(msgName, msg);
        }
    }
}
