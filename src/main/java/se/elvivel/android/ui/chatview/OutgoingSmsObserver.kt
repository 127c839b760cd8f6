/*
 * Sends each outgoing SMS request through the activity's sendSms extension.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.util.extensions.sendSms

internal class OutgoingSmsObserver(private val activity: ChatViewActivity) : (ChatViewModel.OutgoingSMS) -> Unit {
    
    override fun invoke(sms: ChatViewModel.OutgoingSMS) {
        // ClearPreviewAndDraftAction clears the preview and draft, and ReportSmsErrorAction hands
        // an Exception to reportError; sendSms decides when each one runs.
        activity.sendSms(sms.chatPhoneNumber, sms.textMessage, ClearPreviewAndDraftAction(activity), ReportSmsErrorAction(activity))
    }
    
}
