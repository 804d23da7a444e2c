/*
 * Defines how a tiny app's start or stop state is reported for an IoT ID, and how one callback per
 * IoT ID is registered or removed. TinyAppInfo carries the reported fields, and its toString
 * prints all of them.
 */
package com.alipay.iot.sdk.app;

import com.alipay.iot.sdk.IoTAPI;

public interface TinyAppAPI extends IoTAPI {
    /**
     * The implementation sends the ordinal as the protobuf run state, so START goes as 0 and STOP
     * as 1.
     */
    enum RunStateType {
        START,
        STOP,
    }

    class TinyAppInfo {
        // start/stop
        public RunStateType stateType;
        public String appId;
        public String version;
        public int status;
        public String message;

        @Override
        public String toString() {
            return "TinyAppInfo{" +
                    "stateType=" + stateType +
                    ", appId='" + appId + '\'' +
                    ", version='" + version + '\'' +
                    ", status=" + status +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

    // 上报通知TA后台TA状态
    int reportTinyAppRunState(String iotId, TinyAppInfo tinyAppState);
    // 注册通知TA后台拉起TA意图
    int registerTinyAppHandleCallback(String iotId, TinyAppHandleCallback callback);
    // 注销通知TA后台拉起TA意图
    int unregisterTinyAppHandle(String iotId);

}
