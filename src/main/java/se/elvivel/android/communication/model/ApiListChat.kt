/*
 * Serializable holder exposing the given chats as a read-only list, with an empty nested factory.
 */
package se.elvivel.android.communication.model

import java.io.Serializable

class ApiListChat(chats: ArrayList<Any?>) : Serializable {
    val chats: List<Any?> = chats

    class ApiChatListFactory
}
