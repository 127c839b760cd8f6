/*
 * Creates a chat from the selected contacts using the options mode, then passes the result and the
 * title to processRequestResult.
 */
package se.elvivel.android.ui.chatcreation

import se.elvivel.android.communication.model.ApiChatCreationOrAddUser
import se.elvivel.librarynetwork.api.ResultApi

suspend fun ChatCreationViewModel.finalizeGroupChatCreation(title: String, description: String, encryptionOn: Boolean) {
    val contacts = selectedContacts
    val result: ResultApi<ApiChatCreationOrAddUser>
        // Contact and group modes differ only in the third createChat argument, and contact mode
        // wins if both are set.
        if (options.isContactMode) {
            // Without an image creation, 0L is sent as the image id.
            result = chatCreationRepository.repository.createChat(
                contacts,
                true,
                false,
                imageCreation?.imageId ?: 0L,
                title,
                description,
                options.suggestedChat,
                encryptionOn
            )
        } else if (options.isGroupMode) {
            // Any other mode throws, and the message carries the adding state, the mode and the
            // chat id.
            result = chatCreationRepository.repository.createChat(
                contacts,
                true,
                true,
                imageCreation?.imageId ?: 0L,
                title,
                description,
                options.suggestedChat,
                encryptionOn
            )
        } else throw RuntimeException("Invalid finalize status. IsAdding:" + options.hasChatID + ", ChatType:" + options.mode + ", ChatId:" + options.chatID)
    processRequestResult(result, title)
}
