/*
 * Starts a service through ContextCompat, which calls startForegroundService on API 26 and later
 * and startService on older versions.
 */
package se.elvivel.android.util.extensions

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat

fun Context.startForegroundServiceCompat(serviceIntent: Intent) {
    ContextCompat.startForegroundService(this, serviceIntent)
}
