/*
 * Two log paths: i always writes at info level, while log_release writes only after
 * OneSDKAbstract.isOpenLogCos sets releaseLogOpen.
 */
package com.baidu.mgame.onesdk.utils;

import android.util.Log;

public class LogUtils {
    /** Turned on by OneSDKAbstract.isOpenLogCos; until then log_release writes nothing. */
    public static boolean releaseLogOpen;

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log_release(String tag, String msg) {
        if (releaseLogOpen) {
            Log.i(tag, msg);
        }
    }
}
