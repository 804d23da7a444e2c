package com.xsj.crasheye;

import android.content.Context;

/**
 * Stand-in for the Crasheye crash reporter (not served by any registry; its upload service is
 * not rebuilt). init takes the uncaught-exception handler: a crash gives the callback its last
 * breath, then goes on to the handler that was there before.
 */
public class Crasheye {
    private static CrasheyeCallback callback;
    private static String userIdentifier;

    public static void init(Context context, String appKey) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            if (callback != null) {
                callback.lastBreath(throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    public static void setUserIdentifier(String id) {
        userIdentifier = id;
    }

    public static void setCrasheyeCallback(CrasheyeCallback cb) {
        callback = cb;
    }
}
