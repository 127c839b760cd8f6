/*
 * Wraps a numeric chat id with value equality. Zero marks an invalid id: Chat refuses to be built
 * from one, and fromValue returns null for it.
 */
package se.elvivel.android.domain.chat

import java.io.Serializable

class ChatID(val value: Long) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other == null)
            return false
        // Requires exactly the ChatID class, so only another ChatID with the same value is equal.
        if (ChatID::class.java != other::class.java)
            return false
        val chatId = other as ChatID
        return (value == chatId.value)
    }

    override fun hashCode(): Int {
        return 31 + (value xor (value ushr 32)).toInt()
    }

    val isValid: Boolean
        get() = value != 0L

    override fun toString(): String {
        return value.toString()
    }

    companion object {
        fun isValidId(chatId: ChatID?): Boolean {
            return chatId?.isValid == true
        }

        fun fromValue(value: Long): ChatID? {
            return if (value == 0L) null else ChatID(value)
        }
    }
}
