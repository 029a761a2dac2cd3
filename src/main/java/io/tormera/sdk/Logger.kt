/*
 * Writes debug and error lines to the Android log under one fixed tag; log and error just call d
 * and e.
 */
package io.tormera.sdk

import android.util.Log

class Logger {
    fun log(message: String) = d(message)

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun error(message: String) = e(message)

    fun e(message: String) {
        Log.e(TAG, message)
    }

    private companion object {
        const val TAG = "TormeraSdk"
    }
}
