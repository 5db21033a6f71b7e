/*
 * Writes the library's debug and error lines to android.util.Log.
 */
package com.torretor.report.utils

import android.util.Log

object LogEx {
    fun logDebug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun logError(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
