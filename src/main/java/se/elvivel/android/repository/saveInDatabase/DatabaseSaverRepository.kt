/*
 * Saves a batch of server messages to the local database, either inserting new rows or merging
 * them into rows already stored. Each incoming message is looked up locally. Messages that are not
 * found become fresh entities. Messages that are found are paired with their stored copy and
 * passed through a fixed chain of savers that merge the server fields into it. Unless the batch is
 * flagged new, reactions and mentions for the batch are replaced before the merged and new rows
 * are written.
 */
package se.elvivel.android.repository.saveInDatabase

import se.elvivel.android.db.StDb
import se.elvivel.android.db.entity.MentionEntity
import se.elvivel.android.repository.Mention
import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.ReactionEntity
import se.elvivel.android.domain.message.ListMessages
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.android.domain.message.MessageChannel
import se.elvivel.android.domain.message.toMessageDbEntity
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.repository.saveInDatabase.DatabaseSaver.DbSaverMessage
import se.elvivel.android.repository.saveInDatabase.savers.AttachmentSaver
import se.elvivel.android.repository.saveInDatabase.savers.CommentsSaver
import se.elvivel.android.repository.saveInDatabase.savers.CommunityDataSaver
import se.elvivel.android.repository.saveInDatabase.savers.FavoriteSaver
import se.elvivel.android.repository.saveInDatabase.savers.PinnedSaver
import se.elvivel.android.repository.saveInDatabase.savers.QuotedMessageSaver
import se.elvivel.android.repository.saveInDatabase.savers.ServerIdSaver
import se.elvivel.android.repository.saveInDatabase.savers.ShowInConversationSaver
import se.elvivel.android.repository.saveInDatabase.savers.TextSaver
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * All reads and writes go through database.mainDao(); currentUser supplies the viewer identity for
 * rebuilt messages, and supertextPath is handed to the attachment saver.
 */
class DatabaseSaverRepository(
    val database: StDb,
    private val currentUser: CurrentUser,
    private val supertextPath: SupertextPath,
) {

    /**
     * Returns null when neither lookup yields a row. The rebuilt Message is given empty reaction
     * and mention lists, so the savers work only on the stored message fields.
     */
    private suspend fun getMessageFromDatabase(message: Message): Message? {
        // Not found by server id: own messages sent from Android are looked up by their client id
        val dbMessage = database.mainDao().deleteMentionsForMessage(
            message.chatId.value,
            message.messageIds.remoteServerId,
        ) ?: if (message.isOwnMessage() && message.channel == MessageChannel.Android && message.messageIds.clientId > 0) {
            // This fallback runs only for own Android messages with a clientId above zero; a
            // clientId of 0 skips it and the result is null.
            database.mainDao().deleteReactionsForMessage(
                message.chatId.value,
                message.messageIds.clientId,
            )
        } else {
            null
        }
        return dbMessage?.let {
            Message(
                MessageBuilder.fromMessageEntity(
                    messageDbEntity = it,
                    viewerId = currentUser.userId,
                    viewerName = currentUser.userIdSt3,
                    reactionsEntity = emptyList(),
                    mentionsEntity = emptyList(),
                )
            )
        }
    }

    /**
     * isNew is passed to every saver and also skips the reaction and mention replacement;
     * showInConversation applies to inserted and merged rows alike; skipReactions affects both
     * CommentsSaver and updateReactions.
     */
    suspend fun saveMessagesFromServerResponse(
        messages: ListMessages,
        isNew: Boolean = false,
        showInConversation: Boolean = true,
        skipReactions: Boolean = false,
    ) {
        val insert = mutableListOf<MessageDbEntity>()
        val update = mutableListOf<DbSaverMessage>()
        // Each message costs one or two sequential suspend DAO lookups, so the time grows with the
        // batch size.
        messages.messages.forEach {
            val dbMessage = getMessageFromDatabase(it)

            if (dbMessage == null) {
                val messageEntity = it.toMessageDbEntity()
                // Only new rows get the flag here; merged rows receive it from
                // ShowInConversationSaver in the chain below.
                messageEntity.showInConversation = showInConversation
                insert += messageEntity
            } else {
                update += DbSaverMessage(dbMessage = dbMessage, supertextMessage = it)
            }
        }
        // Each saver receives the output of the previous one, so a later saver sees fields already
        // changed by earlier ones. Reordering the chain can change the merged result.
        val finalList = update.map { PinnedSaver().process(it, isNew) }
            .map { FavoriteSaver().process(it, isNew) }
            .map { TextSaver().process(it, isNew) }
            .map { ServerIdSaver().process(it, isNew) }
            .map { ShowInConversationSaver(showInConversation).process(it, isNew) }
            .map { AttachmentSaver(supertextPath).process(it, isNew) }
            .map { QuotedMessageSaver().process(it, isNew) }
            .map { CommentsSaver(skipReactions).process(it, isNew) }
            .map { CommunityDataSaver().process(it, isNew) }
            .map { it.dbMessage.toMessageDbEntity() }

        if (!isNew) {
            if (skipReactions.not()) {
                updateReactions(messages)
            }
            // Messages with null text add nothing, but serverIds lists every message in the batch,
            // so mentions are replaced even for messages that now have none.
            database.mainDao().replaceOccupations(
                occupations = messages.messages.mapNotNull { msg ->
                    msg.messageText?.mentions?.filterIsInstance<Mention>()?.map {
                        MentionEntity(
                            chatId = it.chatID,
                            userStId = it.userStId,
                            messageServerId = it.messageServerId,
                            messageLocalId = it.messageLocalId,
                            name = it.serverUserName,
                        )
                    }
                }.flatten(),
                serverIds = messages.messages.map { it.messageIds.remoteServerId },
            )
        }
        // Rows are written only after the reaction and mention replacement above; merged rows are
        // written first, then the new inserts.
        database.mainDao().insertPersonaRows(finalList)
        database.mainDao().insertUserOccupations(insert)
    }

    private suspend fun updateReactions(messages: ListMessages) {
        // These rows are read before replaceMentions runs, so a reaction whose messageStId and
        // userStId match one of them keeps previouslySeen as true.
        val toBeFavourited = database.mainDao().deleteAllStories()
        // One entity is built per user per reaction group. For example, groups with 2 and 1 users
        // give 3 entities for that message.
        val listToSave = messages.messages.map {
            it.reactions.map { reactionGroup ->
                reactionGroup.users.map { user ->
                    ReactionEntity(
                        chatStId = it.chatStId!!,
                        userStId = user.userStId,
                        messageStId = it.messageIds.stid!!,
                        reaction = reactionGroup.unicode,
                        setAt = user.setAt,
                        previouslySeen = toBeFavourited.any { l ->
                            l.messageStId == it.messageIds.stid && l.userStId == user.userStId
                        },
                    )
                }
            }.flatten()
        }.flatten()

        database.mainDao().replaceMentions(
            reactions = listToSave,
            stids = messages.messages.mapNotNull { it.messageIds.stid },
        )
    }
}
