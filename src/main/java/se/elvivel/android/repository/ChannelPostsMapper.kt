/*
 * Turns one snapshot of channel post rows plus the channel's community data into channel view
 * data. Each row becomes a Message built for the current user with reaction data merged in,
 * keeping the input order. The community data is passed through untouched.
 */
package se.elvivel.android.repository

import se.elvivel.android.db.entity.join.ChannelCommunityDataDbJoin
import se.elvivel.android.db.entity.join.MessageDataDbJoin
import se.elvivel.android.domain.message.ListMessages
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder

internal class ChannelPostsMapper(
    private val repository: Repository,
) {
    operator fun invoke(
        messages: List<MessageDataDbJoin>,
        communityData: ChannelCommunityDataDbJoin,
    ): Repository.ChannelViewData {
        val currentUser = repository.currentUser
        val convertedMessages: List<Message> =
            messages.map { messageDbJoin ->
                repository.communitySimulatedData.mergeReactionData(
                    Message(MessageBuilder.fromMessageDataDbJoin(messageDbJoin, currentUser.userId, currentUser.userIdSt3))
                )
            }
        return Repository.ChannelViewData(ListMessages.fromList(convertedMessages), communityData)
    }
}
