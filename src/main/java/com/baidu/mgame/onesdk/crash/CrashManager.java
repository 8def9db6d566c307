/*
 * The first call to Config installs a process-wide uncaught-exception handler. The handler logs
 * the crash with the latest user id and app key, then passes it on to the handler that was present
 * before. Later calls only update the two static values, which the handler reads at crash time.
 */
package com.baidu.mgame.onesdk.crash;

import android.util.Log;

/**
 * Logs an uncaught exception with the signed-in user and the app key, then hands it to the handler
 * that was installed before.
 */
public class CrashManager {
    private static final String TAG = "CrashManager";
    private static String userId;
    private static String appKey;
    private static boolean installed;

    public static synchronized void Config(String userId, String appKey) {
        CrashManager.userId = userId;
        CrashManager.appKey = appKey;
        // This guard stops repeated calls from wrapping the handler again, which would log each
        // crash once per call.
        if (installed) return;
        installed = true;

        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Log.e(TAG, "crash of user " + CrashManager.userId + ", app key " + CrashManager.appKey, e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }
}
