/*
 * Holds Room's reusable UPDATE that sets one chat's chat_mute_type; callers bind the mute type at
 * index 1 and the chat_id at index 2.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class UpdateChatMuteTypeStatement(
    database: RoomDatabase,
) : SharedSQLiteStatement(database) {
    public override fun createQuery(): String =
        "UPDATE chat SET chat_mute_type = ? WHERE chat_id = ?"
}
