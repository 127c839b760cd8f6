package se.elvivel.android

import se.elvivel.android.app.App

/**
 * The setting is read again on every access, so a change applies without a restart. Only the
 * stored value 1 enables debug, and App.instance must already be set.
 */
object Toggles {

    // Possible debug showings should be toggled runtime, not when compiling
    // DISABLE SENSITIVE (EMAIL, PHONE NUMBER, USER ID) AND OTHER UNNECESSARY DEBUG BEFORE STORE

    val isDebugEnabled: Boolean
        get() = App.instance.appSettings.getLong(0L, "debug_enabled") == 1L
}
