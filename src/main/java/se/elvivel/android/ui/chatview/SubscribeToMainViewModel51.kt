/*
 * Shows the SMS instruction dialog for a chat only if the user has not opted out and the dialog
 * has not yet been shown in that chat, both tracked as Boolean flags in the dialog's app
 * preferences. When shown, the dialog is created, its subtitle and confirm button set up,
 * displayed, and then marked as shown for the chat.
 */
package se.elvivel.android.ui.chatview

import android.view.View
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatButton
import se.elvivel.android.R

class SubscribeToMainViewModel51(
    private val activity: ChatViewActivity
) : (SmsInstructionDialog.DialogData) -> Unit {
    override fun invoke(chatContactData: SmsInstructionDialog.DialogData) {
        val dialog = SmsInstructionDialog(activity, chatContactData)
        // Both flags default to false, so with no stored values the dialog is shown.
        val shouldShowDialog = !dialog.appSp.value.getBoolean(
            "never_show_sms_info_dialog",
            false
        )
                && !dialog.appSp.value.getBoolean(
            "dialog_already_showed_in_chat_" + chatContactData.chat.id.value,
            false
        )
        if (shouldShowDialog) {
            val alertDialog = dialog.builder.create()
            // The subtitle view stays visible only when isIndonesia is true.
            if (!chatContactData.isIndonesia) {
                dialog.dialogView.findViewById<View>(R.id.subtitle)
                    .visibility = View.GONE
            }
            val dontAskMeAgainCheckBox = dialog.dialogView.findViewById<CheckBox>(R.id.checkbox_never_show_again)
            val confirmButton = dialog.dialogView.findViewById<AppCompatButton>(R.id.confirm_button)
            confirmButton.setOnClickListener(
                DialogButtonClickListener(
                    3,
                    dontAskMeAgainCheckBox,
                    dialog,
                    alertDialog
                )
            )
            alertDialog.window?.run {
                setBackgroundDrawableResource(android.R.color.transparent)
            }
            alertDialog.show()
            // Written after show(), so later calls for the same chat id find the flag set and skip
            // the dialog.
            dialog.appSp.value.putBoolean(
                "dialog_already_showed_in_chat_" + chatContactData.chat.id.value,
                true
            )
        }
    }
}
