package se.elvivel.android.phonebook

import se.elvivel.android.domain.chat.ChatID
import se.elvivel.librarycurrentuser.PhoneNumber

/**
 * A group chat as the contacts sync writes it into the phonebook: the chat, the number it is
 * reached at, its name and its picture.
 */
data class SyncAdapterGroupContact(
    val chatId: ChatID,
    val senderPhone: PhoneNumber,
    val chatName: String,
    val photoUrl: String?,
)
