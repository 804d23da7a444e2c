package com.alipay.iot.sdk.ipc;

import com.google.protobuf.GeneratedMessageV3;

/**
 * Stand-in for the Alipay IoT SDK's IPC subscription callback (not served by any registry).
 */
public interface IpcSubscribeCallback {
    void onRecvSubscribeIpcMsg(String msgName, GeneratedMessageV3 msg);
}
