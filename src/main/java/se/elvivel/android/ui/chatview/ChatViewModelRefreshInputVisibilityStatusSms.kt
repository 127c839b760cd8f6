/*
 * Posts an outgoing SMS event carrying the other user's cleaned phone number and the
 * sms_please_activate text, and it requires otherUser and its phoneNumber to be non-null.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.ui.chatview.ChatViewModel.OutgoingSMS

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat

internal fun ChatViewModel.refreshInputVisibilityStatusSms(chatEntity: Chat) {
    val cleanPhoneNumber: String = chatEntity.otherUser?.phoneNumber!!.cleanPhoneNumber
    outgoingSmsEvent.postEvent(OutgoingSMS(cleanPhoneNumber, resourceProvider.getString(R.string.sms_please_activate)))
}
