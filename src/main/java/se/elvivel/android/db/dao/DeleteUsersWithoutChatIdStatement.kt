/*
 * Deletes user rows whose user_in_chat_id is NULL; IS NULL is needed because = NULL never matches.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class DeleteUsersWithoutChatIdStatement(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
    public override fun createQuery(): String = "DELETE FROM user WHERE user_in_chat_id IS NULL"
}
