/*
 * Formats log lines under one shared tag for the OneSDK wrapper, each prefixed with callFunction
 * and the quoted function name, at error, info or warning level.
 */
package com.beltatia.plugins.wlsonesdk;

import android.util.Log;

public class LogUtils {
    public static final String tag = "OneSDKApi";

    /**
     * Passes the exception to Log.e so its stack trace is logged too.
     */
    public static void LogError(String functionName, Exception ex) {
        Log.e(tag, "callFunction '" + functionName + "' failed, an exception occurred", ex);
    }

    public static void LogSuccess(String functionName) {
        Log.i(tag, "callFunction '" + functionName + "' successfully executed");
    }

    public static void LogInfo(String functionName, String message) {
        Log.i(tag, "callFunction '" + functionName + "' " + message);
    }

    public static void LogWarn(String functionName, String message) {
        Log.w(tag, "callFunction '" + functionName + "' " + message);
    }
}
