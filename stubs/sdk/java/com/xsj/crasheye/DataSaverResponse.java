package com.xsj.crasheye;

/**
 * Stand-in for Crasheye's local-save answer (the SDK is not served by any registry).
 */
public class DataSaverResponse {
}
