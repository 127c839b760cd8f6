/*
 * Adds the pending contact to an existing chat after a QR scan and reports the outcome through the
 * view model's event streams: a warning for group errors, the chat itself when there are none, or
 * a toast on failure. pendingContact must be set before the call.
 */
package se.elvivel.android.ui.inbox

import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.communication.model.ApiChatCreationOrAddUser
import se.elvivel.android.domain.chatheader.ChatHeader
import se.elvivel.android.ui.chatcreation.ChatCreationWarningMessage
import se.elvivel.librarynetwork.api.ResultApi

internal suspend fun InboxViewModel.addContactToChatAfterQRCodeScan(chat: ChatHeader) {
    val inviteToChatResult =
        repository.addUsersToChat(chat.chatId, arrayListOf(pendingContact!!), true)
    if (inviteToChatResult is ResultApi.Success) {
        val chatCreationData = inviteToChatResult.data as ApiChatCreationOrAddUser
        if (chatCreationData.hasGroupErrors()) {
            syncingState.postEvent(ChatCreationWarningMessage(chatCreationData.groupErrors(), null))
        } else {
            syncErrorState.postEvent(chat)
        }
    } else if (inviteToChatResult is ResultApi.NetworkError) {
        toastEvent.postEvent(resourceProvider.getString(R.string.no_internet))
    } else {
        toastEvent.value = Event(
            resourceProvider.getString(
                R.string.chat_add_contact_failed,
                "${pendingContact!!.nicknameOrFallback} (${pendingContact!!.phoneNumber?.cleanPhoneNumber})"
            )
        )
    }
    // Runs for every outcome, so the tab event and the reset of creatingGroup happen whether or
    // not the invite worked.
    selectedTabState.postEvent(Unit)
    creatingGroup.value = false
}
