/*
 * Installs the message-failure listener on messagesModule, then keeps the member list and
 * invited-user text current while members join. The listener turns attachment-limit, spam,
 * size-limit and send errors into warning or alert events for the screen. Because collect suspends
 * until memberAddedFlow completes, this function only returns on completion or cancellation. The
 * listener is set before that suspension.
 */
package se.elvivel.android.ui.chatview

import kotlinx.coroutines.flow.filter
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.communication.model.AttachmentLimitErrorApi
import se.elvivel.android.repository.MessagesModule
import se.elvivel.android.ui.chatview.ChatViewModel.WarningMessage

internal suspend fun ChatViewModel.observeMemberAdded() {
    // Assigning replaces any listener set earlier on the same messagesModule.
    messagesModule.failResponseListener = object : MessagesModule.MessageFailResponseListener {
        override suspend fun onAttachmentLimitError(limitError: AttachmentLimitErrorApi) {
            // The message combines a value from the app configuration with the number of hours
            // until dispatch reported by the error.
            val errorMessage = resourceProvider.getFormattedString(
                R.string.messages_limit_error,
                appConfigSyncRepository.getAppConfiguration().settings.getInt(25, "attachment_per_interval"),
                limitError.hoursUntilDispatch()
            )
            warningEvent.postEvent(WarningMessage(message = errorMessage))
        }

        override fun onSpam() {
            alertMessageEvent.value = Event(resourceProvider.getString(R.string.spam_detected))
        }

        override fun onAttachmentSizeLimitError() {
            warningEvent.postEvent(WarningMessage(R.string.attachment_size_exceeded_header))
        }

        override fun onSendError(error: String) {
            alertMessageEvent.value = Event(error)
        }
    }

    // With no current chat, the comparison yields null and the elvis turns it into false, so every
    // notification is dropped.
    newChannelMemberController.memberAddedFlow
        .filter { notification ->
            currentChatData.value?.id?.equalTo(notification.channelGid) ?: false
        }
        .collect {
            // The chat is read again at collection time, so the updates use whatever chat is
            // current when the notification arrives.
            currentChatData.value?.let { chat ->
                users.value = chat.users
                invitedUserText.value = populateInvitedUserText.invoke(chat, chat.invitedUsers.pendingUsers, chat.owner)
            }
        }
}
