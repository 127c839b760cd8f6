/*
 * Shows a debug-info string in a dialog whose single Copy button passes that string and the
 * fragment to ReminderDialogClickListener.
 */
package se.elvivel.android.ui.favorite

import androidx.appcompat.app.AlertDialog

internal class DebugInfoHandler(private val fragment: BaseMessageListFragment) : (String) -> Unit {
    override fun invoke(debugInfo: String) {
        val builder = AlertDialog.Builder(fragment.requireContext())
        builder.setMessage(debugInfo)
        builder.setTitle("Debug info")
        builder.setPositiveButton("Copy", ReminderDialogClickListener(debugInfo, fragment))
        builder.show()
    }
}
