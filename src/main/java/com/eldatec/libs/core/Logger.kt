/*
 * Writes a debug-level log entry tagged with the caller's simple class name.
 */
package com.eldatec.libs.core

import android.util.Log

object Logger {
    /** Writes the message to android.util.Log under the source's class name. */
    fun log(source: Any, message: String) {
        Log.d(source.javaClass.simpleName, message)
    }
}
