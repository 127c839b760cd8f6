/*
 * Holds the SQL for a reusable Room update that stores a chat's last-read message id and time and
 * zeroes its unread counter.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

internal class ChatReadStatusUpdateStatement(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
    override fun createQuery(): String {
        return "UPDATE chat SET chat_last_read_message_id = ?, chat_last_read_timestamp = ?, chat_unread_counter = 0 WHERE chat_id = ?"
    }
}
