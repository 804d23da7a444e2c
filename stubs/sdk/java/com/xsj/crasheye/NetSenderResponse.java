package com.xsj.crasheye;

/**
 * Stand-in for Crasheye's upload answer (the SDK is not served by any registry).
 */
public class NetSenderResponse {
}
