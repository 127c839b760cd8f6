/*
 * Serializable value holding a chat's ids and comment count. The generated equals compares all
 * three fields, and the hand-written hashCode mixes the same three, so equal objects hash alike.
 */
package se.elvivel.android.domain.message

import java.io.Serializable

data class MessageComments(val chatId: Long, val commentsCount: Long, val chatStId: String) :
    Serializable {

    override fun hashCode(): Int {
        var result = chatId.hashCode()
        result = 31 * result + chatStId.hashCode()
        result = 31 * result + commentsCount.hashCode()
        return result
    }

    override fun toString(): String {
        return "MessageComments(chatId=$chatId, chatStId=$chatStId, commentsCount=$commentsCount)"
    }
}
