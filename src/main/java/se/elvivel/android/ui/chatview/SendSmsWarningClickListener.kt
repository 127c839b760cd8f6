/*
 * Handles the SMS warning dialog's buttons. Kind 0 logs an event and sends the preview text by
 * SMS, and any other kind sends nothing. With the checkbox ticked, decision 1 or 0 and a show
 * value of 0 are stored. The dialog is then cancelled.
 */
package se.elvivel.android.ui.chatview

import android.content.DialogInterface
import android.widget.CheckBox

class SendSmsWarningClickListener(
    val activity: ChatViewActivity,
    val checkbox: CheckBox,
    val kind: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val model = activity.chatViewModel
        when (kind) {
            0 -> {
                model.statsModule.logEvent("send_message_via_sms", null)
                model.sendTextMessageViaSMS(model.messagePreview.textData?.text)
                if (checkbox.isChecked) {
                    model.appSettings.putInt(1, "show_send_sms_warning_decision")
                    model.appSettings.putLong(0L, "show_send_sms_warning_show")
                }
            }
            else -> {
                if (checkbox.isChecked) {
                    model.appSettings.putInt(0, "show_send_sms_warning_decision")
                    model.appSettings.putLong(0L, "show_send_sms_warning_show")
                }
            }
        }
        dialog.cancel()
    }

}
