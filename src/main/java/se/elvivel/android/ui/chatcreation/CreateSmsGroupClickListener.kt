/*
 * Dialog button handler for SMS group creation: it cancels the dialog, sends the group's message
 * to its phone number with the activity's SMS callbacks, logs a sms_chat_creation event and then
 * finishes the activity.
 */
package se.elvivel.android.ui.chatcreation

import android.content.DialogInterface
import se.elvivel.android.util.extensions.sendSms

class CreateSmsGroupClickListener(
    val activity: ChatCreationActivity,
    val smsGroupData: ChatCreationViewModel.CreateSMSGroupData
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, id: Int) {
        dialog.cancel()
        activity.sendSms( smsGroupData.phoneNumber, smsGroupData.messageText, activity.onSendSmsSuccess, activity.onSendSmsFailure )
        activity.viewModel.statsModule.logEvent( "sms_chat_creation", null )
        activity.finish()
    }
}
