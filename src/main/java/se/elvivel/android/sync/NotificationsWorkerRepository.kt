/*
 * Room-backed helper for notification work: one method builds an UnreadStatus from DAO messages,
 * their chats and the current user's ids, and the other applies a per-message DAO call to a batch
 * of messages inside one transaction.
 */
package se.elvivel.android.sync

import androidx.room.withTransaction
import kotlinx.coroutines.flow.first
import se.elvivel.android.communication.notifications.data.UnreadStatus
import se.elvivel.android.db.StDb
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.message.Message
import se.elvivel.librarycurrentuser.CurrentUser
import java.util.concurrent.TimeUnit

class NotificationsWorkerRepository(
    private val db: StDb,
    private val currentUser: CurrentUser
) {
    suspend fun getUnNotifiedMessages(): UnreadStatus {
        // The cutoff is three hours before now, for example now = 20,000,000 ms gives 20,000,000 −
        // 10,800,000 = 9,200,000 ms, passed to the DAO as raw millis.
        val beforeTime: SupertextTime = SupertextTime(
            SupertextTime.now().millis - TimeUnit.HOURS.toMillis(
                3
            )
        )
        val messages = db.mainDao().deleteStoryStatsById(beforeTime.millis)
        // Chat ids are de-duplicated so each chat is read once, first() takes a single emission
        // from each observing flow, and chats that come back null are dropped.
        return UnreadStatus(
            messages,
            // Each message is shown under its chat: without the chats nothing would be.
            messages.map { it.messageDbEntity.chatId }.distinct().mapNotNull { db.mainDao().observeChatFullData(it).first() },
            currentUser.userId,
            currentUser.userIdSt3
        )
    }

    suspend fun markMessagesAsNotified(messages: ArrayList<Message>) {
        // The transaction makes the per-message DAO calls commit or roll back together; an empty
        // list runs no calls.
        return db.withTransaction {
            messages.forEach { message -> db.mainDao().deleteCommunitySpaces(message.messageIds.localDbId) }
        }
    }
}
