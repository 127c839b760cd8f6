/*
 * Supplies a reusable SQL update that sets a chat's mute start and end, bound in order as start,
 * end, then chat_id.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class ChatMuteUpdateStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
    public override fun createQuery(): String {
        return "UPDATE chat SET chat_muted_start = ?, chat_muted_end = ? WHERE chat_id = ?"
    }
}
