package com.xsj.crasheye;

/**
 * Stand-in for the Crasheye crash reporter's callback (the SDK is not served by any registry).
 */
public interface CrasheyeCallback {
    void lastBreath(Exception e);

    void dataSaverResponse(DataSaverResponse response);

    void netSenderResponse(NetSenderResponse response);
}
