/*
 * Turns rows from the main DAO into domain Message objects for reminder lists. Each method runs
 * one DAO query, sends every row through MessageBuilder.fromMessageEntity with the current user's
 * userId and userIdSt3, then wraps the result in Message. No state is kept between calls beyond
 * the injected db and currentUser.
 */
package se.elvivel.android.repository

import se.elvivel.android.db.StDb
import se.elvivel.android.domain.message.Message
import se.elvivel.android.db.entity.join.MentionUserEntity
import se.elvivel.android.db.entity.join.ReactionUserEntity
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * currentUser is read on every conversion rather than cached, so each call uses the ids current at
 * that moment.
 */
class RemindersRepository(val db: StDb, private val currentUser: CurrentUser) {


    /**
     * boundaryTimestamp goes unchanged to deleteCommunityUnread. Rows become Messages in the order
     * the DAO returns them, and an empty result gives an empty list.
     */
    suspend fun getListFutureReminderMessages(
        boundaryTimestamp: Long
    ): List<Message> =
        db.mainDao.deleteCommunityUnread(boundaryTimestamp).map { messageWithReactions ->
            Message(
                MessageBuilder.fromMessageEntity(
                    messageWithReactions.message,
                    currentUser.userId,
                    currentUser.userIdSt3,
                    messageWithReactions.attachments.map { ReactionUserEntity(it, null) },
                    (messageWithReactions.reactions + messageWithReactions.reactionUsers).map { MentionUserEntity(it, null) },
                    messageWithReactions.parent
                )
            )
        }

    /**
     * Same conversion as the future list, but the rows come from deleteDlrByMessage.
     */
    suspend fun getListPastReminderMessages(boundaryTimestamp: Long): List<Message> =
        db.mainDao.deleteDlrByMessage(boundaryTimestamp).map { messageWithReactions ->
            Message(
                MessageBuilder.fromMessageEntity(
                    messageWithReactions.message,
                    currentUser.userId,
                    currentUser.userIdSt3,
                    messageWithReactions.attachments.map { ReactionUserEntity(it, null) },
                    (messageWithReactions.reactions + messageWithReactions.reactionUsers).map { MentionUserEntity(it, null) },
                    messageWithReactions.parent
                )
            )
        }

    /**
     * A null result from deleteAllStoryStatsRows yields null. Otherwise its single row is
     * converted exactly as the list methods do.
     */
    suspend fun getNextReminderMessage(): Message? =
        db.mainDao.deleteAllStoryStatsRows()?.let { messageWithReactions ->
            Message(
                MessageBuilder.fromMessageEntity(
                    messageWithReactions.message,
                    currentUser.userId,
                    currentUser.userIdSt3,
                    messageWithReactions.attachments.map { ReactionUserEntity(it, null) },
                    (messageWithReactions.reactions + messageWithReactions.reactionUsers).map { MentionUserEntity(it, null) },
                    messageWithReactions.parent
                )
            )
        }

}
