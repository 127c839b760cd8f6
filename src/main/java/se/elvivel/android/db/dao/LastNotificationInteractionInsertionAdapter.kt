/*
 * Upserts the time a notification for a conversation was last interacted with. Room compiles the
 * query once, and bind fills conversation_id, conversation_st_id and the message time, in that
 * order, for each entity.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.LastNotificationInteractionEntity

class LastNotificationInteractionInsertionAdapter(__db: RoomDatabase) :
        EntityInsertionAdapter<LastNotificationInteractionEntity>(__db) {
    /**
     * OR REPLACE deletes any row that clashes on a unique or primary key and inserts the new one,
     * so writing again overwrites the old row instead of failing.
     */
    public override fun createQuery(): String =
            "INSERT OR REPLACE INTO `last_notification_interaction_time` (`conversation_id`,`conversation_st_id`,`last_notification_interaction_message_time`) VALUES (?,?,?)"

    public override fun bind(statement: SupportSQLiteStatement, value: LastNotificationInteractionEntity) {
        val _tmpConversationId: String? = value.conversationId
        if (_tmpConversationId == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, _tmpConversationId)
        }
        val _tmpConversationStId: String? = value.conversationStId
        if (_tmpConversationStId == null) {
            statement.bindNull(2)
        } else {
            statement.bindString(2, _tmpConversationStId)
        }
        // interactionTime is bound with no null branch, so the time column always gets a number
        // even when both ids are NULL.
        statement.bindLong(3, value.interactionTime)
    }
}
