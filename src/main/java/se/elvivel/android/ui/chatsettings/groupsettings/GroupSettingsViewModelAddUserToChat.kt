/*
 * Adds one contact to the current chat through the repository and reports the outcome through
 * one-shot events.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.mitarix.utils.livedata.Event
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.ui.chatcreation.ChatCreationWarningMessage
import se.elvivel.librarynetwork.api.ResultApi

/**
 * Adds a user to a chat.
 * If there are lingering errors, show them to the user.
 */
suspend fun GroupSettingsViewModel.addUserToChat(contact: Contact, errorMessage: String) {
    val chat = this.chat
    val contacts = mutableListOf<Contact>()
    contacts.add(contact)
    // Any result other than Success, including a network failure, shows the caller-supplied
    // errorMessage.
    when (val result = repository.addUsersToChat(chat.id, contacts, true)) {
        is ResultApi.Success -> {
            if (result.data.hasErrors()) {
                addUserWarningEvent.value =
                    Event(ChatCreationWarningMessage(result.data.groupErrors(), null))
            } else {
                // Reports the count of users not removed from the chat object the view model
                // currently holds.
                addedToGroupEvent.value = Event(this.chat.users.usersNotRemoved.size)
            }
        }

        else -> addUserErrorEvent.value = Event(errorMessage)
    }
    // Reset on every branch.
    isLoading.value = false
}
