/*
 * Shows a yes/no dialog with the emitted string formatted into the SMS warning text and a "don't
 * show again" checkbox in the inflated layout. Each button gets its own
 * SendSmsWarningClickListener holding the activity and that checkbox. The two listeners differ
 * only in their third argument, 0 or 1.
 */
package se.elvivel.android.ui.chatview

import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import se.elvivel.android.R

internal class SmsWarningObserver(private val activity: ChatViewActivity) : (String) -> Unit {
    override fun invoke(message: String) {
        val dialogView =
            LayoutInflater.from(activity).inflate(R.layout.dialog_send_message_warning, null)
        val dialogBuilder = AlertDialog.Builder(activity)
            .setMessage(String.format(activity.getString(R.string.warning_send_sms), message))
            .setView(dialogView)
        // The cast throws if R.id.checkbox is missing or is not a CheckBox; inside this block,
        // this@with refers to that checkbox.
        with(dialogView.findViewById<View>(R.id.checkbox) as CheckBox) {
            setText(R.string.chat_view_sms_warning_dont_show_again)
            dialogBuilder.run {
                setPositiveButton(android.R.string.yes, SendSmsWarningClickListener(activity, this@with, 0))
                setNegativeButton(android.R.string.no, SendSmsWarningClickListener(activity, this@with, 1))
                // The dialog is built only after both buttons are set, so both appear.
                create()
                    .show()
            }
        }
    }
    
}
