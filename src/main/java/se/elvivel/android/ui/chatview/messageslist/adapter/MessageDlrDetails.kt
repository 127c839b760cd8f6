/*
 * Summarizes delivery receipts for one sent message as four counts. forMessage builds them from
 * the chat's members and a per-user receipt map. It returns null unless the message is Sent. For
 * group, private or isAiBusiness chats it tallies each counted member. For other chats it reports
 * only on the user's own messages, checking the single other user's receipt. Equality and hash
 * cover all four counts.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter

import java.io.Serializable

import se.elvivel.android.domain.ListDlr
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageChannel
import se.elvivel.android.domain.message.MessageSendingStatus

class MessageDlrDetails(
        val total: Int,
        val countDelivered: Int,
        val countRead: Int,
        val viaSms: Int) : Serializable {


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as MessageDlrDetails

        if (total != other.total) return false
        if (countDelivered != other.countDelivered) return false
        if (countRead != other.countRead) return false
        if (viaSms != other.viaSms) return false

        return true
    }

    override fun hashCode(): Int {
        var result = total
        result = 31 * result + countDelivered
        result = 31 * result + countRead
        result = 31 * result + viaSms
        return result
    }

    override fun toString(): String {
        return "MessageDlrDetails{" +
                "total=" + total +
                ",countDelivered=" + countDelivered +
                ",countRead=" + countRead +
                ",viaSms=" + viaSms + '}'.toString()
    }

    companion object {
        fun forMessage(userId: Long, message: Message, chat: Chat, dlr: ListDlr): MessageDlrDetails? {
            if (message.sendingStatus != MessageSendingStatus.Sent) return null

            val includeMutedUsers = chat.isGroup

            var activeUsers = chat.users.usersNotRemoved
            // For isGroup chats, when userId is not among the muted users, the muted users replace
            // the non-removed users as the counted set.
            if (includeMutedUsers) {
                val mutedUsers = chat.users.mutedUsers
                if (!mutedUsers.containsKey(userId)) {
                    activeUsers = mutedUsers
                }
            }

            if (chat.isGroupOrPrivate || chat.isAiBusiness) {
                // Receipts whose sourceChannel is in this set are tallied into the last
                // constructor argument.
                val unicastChannels = setOf(MessageChannel.Sms, MessageChannel.OldMitaRix)
                val messageIds = message.messageIds
                val dlrsPerUserId = dlr.dlrsById
                var countDelivered = 0
                var countRead = 0
                var countSent = 0
                for (user in activeUsers.values) {
                    val userDlr = dlrsPerUserId[user.userId]
                    // Sent means the receipt exists, remoteServerId is positive, and either
                    // createdTime or readTime has reached it. For example, with remoteServerId 50,
                    // createdTime 40 and readTime 55, the message counts as sent because 55 >= 50.
                    val isMessageSent = messageIds.remoteServerId.let {
                        userDlr != null && it > 0 && (userDlr.createdTime >= it || userDlr.readTime >= it)
                    }
                    // Read needs 1 <= remoteServerId <= readTime, so any read receipt also passes
                    // the sent test. With id 50, readTime 55 is read and readTime 30 is not. A
                    // missing receipt gives false.
                    val isMessageRead = userDlr?.let { messageIds.remoteServerId in 1..userDlr.readTime }
                            ?: false
                    // The !! cannot fail here, because both flags are false when userDlr is null.
                    val isUnicast = if (isMessageSent or isMessageRead) {
                        userDlr!!.sourceChannel in unicastChannels
                    } else {
                        false
                    }
                    // Read and unicast receipts are counted only for members already counted as
                    // sent.
                    if (isMessageSent) {
                        countSent++
                        if (isMessageRead) countRead++
                        if (isUnicast) countDelivered++
                    }
                }
                // Arguments map by position: the sent tally goes to countDelivered and the unicast
                // tally goes to viaSms.
                return MessageDlrDetails(activeUsers.size, countSent, countRead, countDelivered)
            } else if (message.isOwnMessage()) {
                // Returns null when the chat has no other user or that user has no receipt entry.
                val userDlr = chat.otherUser?.userId?.let { dlr.dlrsById[it] } ?: return null
                val messageIds = message.messageIds
                with(userDlr) {
                    var isMessageSent = false
                    var isMessageRead = false
                    // Applies the same sent and read tests as the group branch to the single
                    // receipt. A non-positive remoteServerId leaves both false.
                    if (messageIds.remoteServerId > 0) {
                        if (createdTime >= messageIds.remoteServerId || readTime >= messageIds.remoteServerId) {
                            isMessageSent = true
                        }
                        if (messageIds.remoteServerId in 1..readTime) {
                            isMessageRead = true
                        }
                    }
                    // total is always 1. viaSms is 1 only when the message is sent and arrived
                    // through Sms or OldMitaRix.
                    return MessageDlrDetails(1,
                            if (isMessageSent) 1 else 0,
                            if (isMessageRead) 1 else 0,
                            if (!isMessageSent || sourceChannel != MessageChannel.Sms && sourceChannel != MessageChannel.OldMitaRix) 0 else 1
                    )
                }
            } else {
                // Messages received in chats that are not group, private or isAiBusiness get no
                // details.
                return null
            }
        }
    }
}
