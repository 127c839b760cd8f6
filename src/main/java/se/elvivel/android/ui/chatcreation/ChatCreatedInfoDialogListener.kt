/*
 * Callbacks the chat-created dialog makes on its parent fragment, passing a cleaned phone number
 * or a chat id.
 */
package se.elvivel.android.ui.chatcreation

import se.elvivel.android.domain.chat.ChatID

interface ChatCreatedInfoDialogListener {
    fun onPhoneNumberSelected(phoneNumber: String)

    fun onChatSelected(chatID: ChatID)
}
