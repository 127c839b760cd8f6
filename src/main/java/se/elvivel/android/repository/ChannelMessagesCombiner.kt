/*
 * Builds chat screen view data from one snapshot of channel messages, the viewer's channel
 * membership and an optional quoted message. Each database join becomes a Message for the current
 * user, with reaction data merged in through the repository's communitySimulatedData. Block
 * statuses are gathered from the messages, and a Chat is assembled from the channel, those users,
 * a type code and the viewer's admin flag.
 */
package se.elvivel.android.repository

import se.elvivel.android.db.entity.join.ChannelMemberCommunityDbJoin
import se.elvivel.android.db.entity.join.MessageDataDbJoin
import se.elvivel.android.db.entity.join.UserBlockStatusDbJoin
import se.elvivel.android.domain.ListUser
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatBuilder
import se.elvivel.android.domain.message.ListMessages
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder

internal class ChannelMessagesCombiner(
    private val channelData: Message.ChannelData,
    private val repository: Repository,
) {
    operator fun invoke(
        messages: List<MessageDataDbJoin>,
        channelMember: ChannelMemberCommunityDbJoin,
        quotedMessage: MessageDataDbJoin?,
    ): Repository.ChatViewData {
        val currentUser = repository.currentUser
        val convertedMessages: List<Message> =
            messages.map { messageDbJoin ->
                repository.communitySimulatedData.mergeReactionData(
                    Message(MessageBuilder.fromMessageDataDbJoin(messageDbJoin, currentUser.userId, currentUser.userIdSt3))
                )
            }
        var quotedMsg: Message? = null
        // With no quoted message, the returned view data carries null in its place.
        if (quotedMessage != null) {
            quotedMsg =
                repository.communitySimulatedData.mergeReactionData(
                    Message(MessageBuilder.fromMessageDataDbJoin(quotedMessage, currentUser.userId, currentUser.userIdSt3))
                )
            quotedMsg =
                repository.communitySimulatedData.mergeReactionData(quotedMsg)
        }

        // Adds one entry per message that has a block status, so a sender with three such messages
        // contributes three entries.
        val blockStatuses: MutableList<UserBlockStatusDbJoin> = mutableListOf()
        for (messageDbJoin in messages) {
            if (messageDbJoin.blockStatus != null) {
                blockStatuses.add(messageDbJoin.blockStatus)
            }
        }
        // Chat type code: post thread, public channel or other channel
        val chatType =
            when {
                // The post check comes first, so a post thread in an announcement channel still
                // gets 7. Only non-post announcement channels get 6, and everything else gets 9.
                channelData.postId != null -> {
                    7
                }
                channelMember.channel.isAnnouncement -> {
                    6
                }
                else -> {
                    9
                }
            }
        val chatBuilder =
            ChatBuilder(
                channelMember.channel,
                ListUser.fromBlockStatusJoins(repository.currentUser.userId, blockStatuses),
                chatType,
            )
        // Missing member settings count as not admin, because null never equals true.
        val isAdmin = channelMember.memberChannelSettings?.isAdmin == true
        chatBuilder.admin = isAdmin
        val chat = Chat(chatBuilder)

        return Repository.ChatViewData(chat, ListMessages.fromList(convertedMessages), quotedMsg, channelMember)
    }
}
