/*
 * Opens a chat with the selected user by phone number: an existing, non-manageable one-to-one chat
 * by its id, otherwise a contact chat built from the user's nickname and number.
 */
package se.elvivel.android.ui.common.userprofile

import se.mitarix.utils.livedata.Event
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.domain.contact.ContactBuilder

suspend fun UserProfileViewModel.openChat() {
    // Throws when the selected user has no phone number.
    val phone = selectedUser.phoneNumber!!
    val chatId = repository.getOneToOneChatIdByPhoneNumber(phone)
    val chat = if (chatId.isValid) repository.getChat(chatId) else null
    // An invalid id, a missing chat or a manageable chat all fall through to the contact path.
    if (chat != null && !chat.canBeManaged) {
        openChatEvent.postValue(Event(chatId))
    } else {
        val builder = ContactBuilder()
        builder.fallbackName = selectedUser.chatNickname
        builder.phoneNumber = selectedUser.phoneNumber
        openContactChatEvent.postValue(Event(Contact(builder)))
    }
}
