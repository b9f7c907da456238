// The app's own crash-report facade: writes what it is given to the Android log.
package com.crashlytics

import android.util.Log

object CrashlyticsManager {

    private const val TAG = "CrashlyticsManager"

    fun logThrowable(throwable: Throwable?) {
        // A null throwable logs the text "null" with no stack trace.
        Log.e(TAG, throwable.toString(), throwable)
    }

    fun logMessage(message: String?) {
        Log.w(TAG, message ?: "null")
    }
}
