/*
 * Shows a modal password dialog and reports the outcome through PasswordProtectedListener.
 */
package se.elvivel.android.ui.misc.debug

import android.app.Activity
import android.app.AlertDialog
import android.text.InputType
import android.widget.EditText

/**
 * The debug area's password gate.
 */
object DebugUtil {

    /**
     * The dialog can't be dismissed by back or outside taps, so it closes only through its two
     * buttons, and each button calls one of these.
     */
    interface PasswordProtectedListener {
        fun onSuccess()
        fun onFailure()
    }

    /**
     * Asks for the debug password; a wrong password or Cancel calls onFailure.
     */
    fun promptPassword(activity: Activity, listener: PasswordProtectedListener) {
        val input = EditText(activity)
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        // The typed text must equal the debug_password string resource exactly, case included.
        // Anything else, empty text too, calls onFailure.
        AlertDialog.Builder(activity)
            .setTitle("Password")
            .setView(input)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                if (input.text.toString() == activity.getString(se.elvivel.android.R.string.debug_password)) listener.onSuccess() else listener.onFailure()
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> listener.onFailure() }
            .show()
    }
}
