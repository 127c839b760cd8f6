/*
 * Turns a chat type into a trimmed, lowercase tag and derives a stable negative ChatID from it, so
 * marketing notification types can be addressed like chats. Equality, hashing and toString rest on
 * the tag alone, and of() maps null or blank input to the shared UNDEFINED instance.
 */
package se.elvivel.android.marketing

import java.io.Serializable
import java.util.Locale

import se.elvivel.android.domain.chat.ChatID

class OneSignalChatType constructor(chatTypeTag: String) : Serializable {
    companion object {
        val UNDEFINED: OneSignalChatType = OneSignalChatType("typeundefined")

        fun of(chatType: String?): OneSignalChatType {
            return if (chatType == null || chatType.isBlank()) {
                UNDEFINED
            } else {
                OneSignalChatType(chatType)
            }
        }
    }

    /**
     * Locale.ROOT keeps the lowercased tag the same on every device locale, so the derived chatId
     * stays stable.
     */
    val tag = chatTypeTag.trim().lowercase(Locale.ROOT)

    init {
        if (chatTypeTag.isBlank()) {
            throw RuntimeException("Invalid chatTypeTag $chatTypeTag")
        }
    }

    val chatId = tag.fold(1125899906842597L) { hash, char -> char.code + 31 * hash }.let { hash ->
        // 64-bit hash of the tag, always mapped to a non-positive ID
        ChatID(Math.abs(hash) * -1)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val that = other as OneSignalChatType
        if (tag != that.tag) return false

        return true
    }

    override fun hashCode(): Int {
        return tag.hashCode()
    }

    override fun toString(): String {
        return tag
    }
}
