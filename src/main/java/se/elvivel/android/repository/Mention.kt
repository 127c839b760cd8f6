/*
 * One user mention in a chat message, with server and local ids and an optional resolved user.
 */
package se.elvivel.android.repository

import se.elvivel.android.domain.user.User
import java.io.Serializable

data class Mention(
        val chatID: Long,
        val userStId: String,
        val messageServerId: Long,
        val messageLocalId: Long,
        val serverUserName: String,
        val user: User?
) : Serializable
