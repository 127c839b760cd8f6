/*
 * Holds the serializable settings for starting chat creation: an existing chat, a single contact,
 * a source contact or a group. Each companion factory fills one of these shapes. The mode flags
 * read mode only when no chat ID is set. Equality and hashing cover every field except
 * startSource.
 */
package se.elvivel.android.ui.chatcreation

import java.io.Serializable
import se.elvivel.android.domain.ListUser
import se.elvivel.android.domain.SuggestedChat
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.contact.Contact

class ChatCreationOptions: Serializable {
    /**
     * Starts empty, and no factory adds to it; ArrayList equality is order-sensitive, so the same
     * contacts in another order make two options unequal.
     */
    val contacts = ArrayList<Contact>()
    /**
     * Stays -1 unless set; fromChat() copies the chat's stored position.
     */
    var position: Int = -1
    var suggestedChat: SuggestedChat? = null
    var sourceContact: Contact? = null
    var contact: Contact? = null
    var chatID: ChatID? = null
    var listUser: ListUser? = null
    var startSource: ChatCreationStartSource? = null

    // 0 = started from a source contact, 1 = single contact, 2 = group
    var mode: Int = 1

    /**
     * A chat ID overrides mode: with one set, all three mode flags are false, e.g. fromChat()
     * leaves mode 1 yet isContactMode is false.
     */
    val hasChatID: Boolean
        get() = chatID != null

    val isGroupMode: Boolean
        get() = !hasChatID && mode == 2

    val isContactMode: Boolean
        get() = !hasChatID && mode == 1

    val isSourceMode: Boolean
        get() = !hasChatID && mode == 0

    /**
     * Compares fields one by one with ==; startSource is not compared, so options that differ only
     * there are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as ChatCreationOptions

        if (contacts != other.contacts) return false
        if (position != other.position) return false
        if (mode != other.mode) return false
        if (suggestedChat != other.suggestedChat) return false
        if (sourceContact != other.sourceContact) return false
        if (contact != other.contact) return false
        if (chatID != other.chatID) return false
        if (listUser != other.listUser) return false

        return true
    }

    /**
     * Combines fields with the usual multiply-by-31 step; for the nullable objects it hashes one
     * of their members (key, displayName, usersById) rather than the object itself, and a null
     * adds 0.
     */
    override fun hashCode(): Int {
        var result = contacts.hashCode()
        result = 31 * result + position
        result = 31 * result + mode
        result = 31 * result + (suggestedChat?.key?.hashCode() ?: 0)
        result = 31 * result + (sourceContact?.displayName?.hashCode() ?: 0)
        result = 31 * result + (contact?.displayName?.hashCode() ?: 0)
        result = 31 * result + (chatID?.hashCode() ?: 0)
        result = 31 * result + (listUser?.usersById?.hashCode() ?: 0)
        return result
    }

    companion object {
        /**
         * contacts stays empty here; the chat's users are stored only in listUser.
         */
        fun fromChat(chat: Chat): ChatCreationOptions {
            val options = ChatCreationOptions()
            options.chatID = chat.id
            options.position = chat.settings.position
            options.listUser = chat.users
            return options
        }

        /**
         * mode is stored unchecked, so a value such as 3 leaves all three mode flags false.
         */
        fun fromMode(mode: Int): ChatCreationOptions {
            val options = ChatCreationOptions()
            options.mode = mode
            return options
        }

        fun fromContact(contact: Contact): ChatCreationOptions {
            val options = ChatCreationOptions()
            options.mode = 1
            options.contact = contact
            return options
        }

        /**
         * Stores the contact in sourceContact and leaves contact null, unlike fromContact.
         */
        fun fromContactWithSource(contact: Contact, startSource: ChatCreationStartSource?): ChatCreationOptions {
            val options = ChatCreationOptions()
            options.mode = 0
            options.sourceContact = contact
            options.startSource = startSource
            return options
        }
    }
}
