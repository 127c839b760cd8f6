/*
 * Sends reaction changes for chat messages, channel posts and comments to the server, and applies
 * reactions that arrive over the websocket to the local database. It also exposes a message's
 * stored reactions as a flow of adapter rows. changeReaction picks the endpoint from the message's
 * channel data, then writes the local row only if the request succeeded. Statistics events are
 * logged before each request, so they are logged even when the request fails.
 * getMessageReactionsFlow wraps the DAO flow in MessageReactionsFlow, and each collection passes
 * through a new MessageReactionsFlowCollector that turns the database joins into ReactionUser
 * items.
 */
package se.elvivel.android.repository

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map
import se.mitarix.utils.AppSP
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.communication.modelws.WsActionReaction
import se.elvivel.android.db.dao.MainDao
import se.elvivel.android.db.entity.ReactionEntity
import se.elvivel.android.db.entity.join.ReactionUserEntity
import se.elvivel.android.domain.api.ReactionApi
import se.elvivel.android.domain.api.ReactionsApi
import se.elvivel.android.domain.api.SendReactionCommentApi
import se.elvivel.android.domain.api.SendReactionPostApi
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.user.UserBuilder
import se.elvivel.android.ui.reactions.ReactionsUsersListAdapter.ReactionAdapterData
import se.elvivel.android.ui.reactions.ReactionsUsersListAdapter.ReactionUser
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ResultApi

/**
 * Holds no mutable state of its own; every read and write goes through mainDao, and only the
 * server calls decide whether a local write happens.
 */
class ReactionsRepository @Inject constructor(
    val mainDao: MainDao,
    private val currentUser: CurrentUser,
    private val supertextServiceApi: SupertextServiceApi,
    private val statsModule: StatsModule,
    private val timeProvider: TimeProvider,
    internal val appSp: AppSP
) {

    suspend fun removeReaction(messageId: String, reactionUnicode: String): ResultApi<ReactionsApi> {
        statsModule.logEvent("reaction_removed", null)

        // The double-bang throws a NullPointerException when no message row matches messageId,
        // before any request is sent.
        val reactionMessageDbJoin = mainDao.getMessageDataJoin(
            messageId = messageId
        )!!
        val reactionApi = ReactionApi(
            reactionUnicode
        )
        val responseApi = supertextServiceApi.removeReaction(
            reactionMessageDbJoin.message.chatId,
            reactionMessageDbJoin.message.remoteServerId,
            reactionApi
        )

        // Only a successful response touches the database, so a failed removal leaves the local
        // reaction rows unchanged.
        if (responseApi is ResultApi.Success) {
            mainDao.updateCompetitorName(currentUser.userIdSt3, messageId)
        }

        return responseApi
    }

    /**
     * Builds one ReactionEntity per user per reaction. For example, a payload of two reactions
     * with three users and one user gives four entities, which replaceMentions receives along with
     * this message's St id.
     */
    suspend fun updateReactionsDb(wsReaction: WsActionReaction.WsReaction) {
        // These rows are fetched before the new entities are built, because each entity's
        // previouslySeen flag is computed against this list.
        val previouslySeenMessages = mainDao.deleteAllStories()
        val map = wsReaction.reactions
            .map { reactionItem ->
                reactionItem.userIds.map { wsReactionUser ->
                    ReactionEntity(
                        chatStId = wsReaction.conversationStId,
                        messageStId = wsReaction.messageStId,
                        reaction = reactionItem.reaction,
                        setAt = wsReactionUser.setAt,
                        userStId = wsReactionUser.userStId,
                        // A reaction already stored locally for this user and message counts as seen
                        previouslySeen = previouslySeenMessages.find { previouslySeenItem ->
                            previouslySeenItem.messageStId == wsReaction.messageStId && previouslySeenItem.userStId == wsReactionUser.userStId
                        } != null
                    )
                }
            }
            .flatten()
        mainDao.replaceMentions(map, listOf(wsReaction.messageStId))
    }

    suspend fun changeReaction(newReaction: String, message: Message): ResultApi<*> {
        // Selecting the reaction the message already has makes this call a removal. For example,
        // existing "👍" and new "👍" removes it, while new "❤️" adds. If there is no existing
        // reaction, the unicode is null, so the call always adds.
        val existingReaction = message.findReactionUsers()
        val isRemoveReaction = existingReaction?.unicode == newReaction
        val channelData = message.channelData
        val postId = message.comments
        val stIds = message.messageIds
        val chatId = message.chatId
        val responseApi = if (!isRemoveReaction) {
            statsModule.logEvent("reaction_added", null)
            // A non-null comments value adds a second, announcement-specific statistics event.
            postId?.let {
                statsModule.logEvent("reaction_announcement_added", null)
            }
            // The channel-only test runs first, so a channel-only message goes to the post
            // endpoint even if postId is also set.
            if (channelData?.isChannelOnly() == true) {
                // These stid double-bangs throw before the request when the message has no St id.
                val stid = stIds.stid!!
                supertextServiceApi.addPostReaction(
                    channelId = channelData.channelId,
                    SendReactionPostApi(
                        postId = stid,
                        reaction = newReaction
                    )
                )
            } else if (channelData?.postId != null) {
                val postIdValue = channelData.postId!!
                val stid = stIds.stid!!

                supertextServiceApi.addCommentReaction(
                    channelId = channelData.channelId,
                    SendReactionCommentApi(
                        postIdValue,
                        commentId = stid,
                        reaction = newReaction
                    )
                )
            } else {
                // Messages with no channel data use the chat endpoint, keyed by the chat id value
                // and the remote server id.
                supertextServiceApi.addReaction(
                    chatId.value, stIds.remoteServerId, ReactionApi(newReaction)
                )
            }

        } else {
            // The removal branch sends newReaction, which equals the existing reaction's unicode.
            statsModule.logEvent("reaction_removed", null)
            postId?.let {
                statsModule.logEvent("reaction_announcement_removed", null)
            }
            if (channelData?.isChannelOnly() == true) {
                val stid = stIds.stid!!
                supertextServiceApi.deletePostReaction(
                    channelId = channelData.channelId,
                    SendReactionPostApi(
                        postId = stid,
                        reaction = newReaction
                    )
                )
            } else if (channelData?.postId != null) {
                val postIdValue = channelData.postId!!
                val stid = stIds.stid!!
                supertextServiceApi.deleteCommentReaction(
                    channelId = channelData.channelId,
                    SendReactionCommentApi(
                        postIdValue,
                        commentId = stid,
                        reaction = newReaction
                    )
                )
            } else {
                supertextServiceApi.removeReaction(
                    chatId.value, stIds.remoteServerId, ReactionApi(newReaction)
                )
            }
        }

        // Local function that captures responseApi. It stores the current user's reaction with the
        // current time and previouslySeen false, and only does so after a successful response. Its
        // chatStId and stid double-bangs throw after the server has already accepted the reaction.
        suspend fun addReactionsDb() {
            if (responseApi is ResultApi.Success) {
                val reaction = ReactionEntity(
                    chatStId = message.chatStId!!,
                    userStId = currentUser.userIdSt3,
                    messageStId = stIds.stid!!,
                    reaction = newReaction,
                    setAt = timeProvider.now(),
                    previouslySeen = false
                )
                mainDao.upsertReaction(reaction)
            }
        }

        return when (isRemoveReaction) {
            true -> {
                if (responseApi is ResultApi.Success) {
                    // On a successful removal this is passed the St id, whereas removeReaction
                    // passes the messageId argument.
                    mainDao.updateCompetitorName(currentUser.userIdSt3, stIds.stid!!)
                }
                responseApi
            }

            false -> {
                addReactionsDb()
                responseApi
            }
        }
    }

    /** The reactions of the message with this St id, with their users, as they change. */
    fun getMessageReactionsFlow(messageStId: String): Flow<List<ReactionUser>> =
        MessageReactionsFlow(mainDao.observeMessageDataByServerId(messageStId).map { it?.reactionsEntity ?: emptyList() })

    /**
     * A cold flow. Each collect starts a new collection of src, so the mapping runs once per
     * emission for each collector. A missing message arrives here as an empty list.
     */
    inner class MessageReactionsFlow(
        val src: Flow<List<ReactionUserEntity>>
    ) : Flow<List<ReactionUser>> {
        override suspend fun collect(collector: FlowCollector<List<ReactionUser>>) =
            src.collect(MessageReactionsFlowCollector(collector))
    }

    /**
     * T is not constrained. The cast below relies on the only source in this file emitting
     * List<ReactionUserEntity>; any other list type would fail with a ClassCastException.
     */
    inner class MessageReactionsFlowCollector<T>(
        private val src: FlowCollector<List<ReactionUser>>
    ) : FlowCollector<T> {
        @Suppress("UNCHECKED_CAST")
        override suspend fun emit(value: T) {
            val listReactionUserDbJoin = value as List<ReactionUserEntity>
            val reactionUser = listReactionUserDbJoin.map { reactionUserDbJoin ->
                val reactionDb = reactionUserDbJoin.reaction
                val reactionAdapterData = ReactionAdapterData(
                    reactionDb.messageStId,
                    reactionDb.chatStId,
                    reactionDb.userStId,
                    reactionDb.setAt,
                    reactionUserDbJoin.blockStatus?.let { blockUserJoinEntity ->
                        UserBuilder.fromDbEntity(
                            blockUserJoinEntity.chatUser,
                            blockUserJoinEntity.blockedUser,
                            currentUser.userId,
                            emptyList()
                        ).build()
                    }
                )
                ReactionUser(reactionDb.reaction, reactionAdapterData)
            }
            // The whole mapped list is emitted in the same order as the DAO rows, including an
            // empty list when there are no reactions.
            src.emit(reactionUser)
        }
    }

}
