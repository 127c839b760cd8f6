package se.elvivel.android.util

import android.util.Log

/**
 * The app's android.util.Log wrapper: one tag, one message each. e is an error, info an info line,
 * d and the other names (debug, logd, log, data) a debug line.
 */
object Logcat {
    private const val TAG = "Elvivel"

    @JvmStatic fun e(message: String) { Log.e(TAG, message) }
    @JvmStatic fun info(message: String) { Log.i(TAG, message) }
    @JvmStatic fun d(message: String) { Log.d(TAG, message) }
    @JvmStatic fun debug(message: String) { Log.d(TAG, message) }
    @JvmStatic fun logd(message: String) { Log.d(TAG, message) }
    @JvmStatic fun log(message: String) { Log.d(TAG, message) }
    @JvmStatic fun data(message: String) { Log.d(TAG, message) }
}
