/*
 * Creates an empty chat, optionally adds one contact to it, and posts the new chat id to
 * groupDeeplinkChat when every step succeeds. Any failure posts a group-creation-failed toast, and
 * each exit path resets creatingGroup to false.
 */
package se.elvivel.android.ui.inbox

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.communication.model.ApiChatCreationOrAddUser
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.ui.chatcreation.ChatCreationOptions
import se.elvivel.librarynetwork.api.ResultApi

internal suspend fun InboxViewModel.createEmptyGroup(
    groupName: String,
    options: ChatCreationOptions,
    emptyGroupViewModel: Contact?
) {
    val createEmptyChatResult =
        repository.createEmptyChat(groupName, options.isGroupMode)
    if (createEmptyChatResult !is ResultApi.Success) {
        toastEvent.postEvent(resourceProvider.getString(R.string.chat_create_group_failed))
        creatingGroup.value = false
        return
    }
    val emptyGroupChatId =
        (createEmptyChatResult.data as ApiChatCreationOrAddUser).chat!!.id

    // If no contact, we are done
    if (emptyGroupViewModel == null) {
        groupDeeplinkChat.postEvent(emptyGroupChatId)
        creatingGroup.value = false
        return
    }

    val inviteToChatResult =
        repository.addUsersToChat(emptyGroupChatId, arrayListOf(emptyGroupViewModel), true)
    // If adding the contact fails, the empty chat has already been created and stays. Only the
    // toast is shown and no deeplink is posted.
    if (inviteToChatResult is ResultApi.Success) {
        groupDeeplinkChat.postEvent(emptyGroupChatId)
    } else {
        toastEvent.postEvent(resourceProvider.getString(R.string.chat_create_group_failed))
    }
    creatingGroup.value = false
}
