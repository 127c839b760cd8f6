/*
 * Holds a reusable Room UPDATE that stores a chat's last reported delivered message id. Bind index
 * 1 is the message id and index 2 is the chat id.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class UpdateLastReportedDlrStatement(roomDatabase: RoomDatabase) : SharedSQLiteStatement(roomDatabase) {

    public override fun createQuery(): String {
        return "UPDATE chat SET chat_last_reported_dlr_delivered_message_id = ? WHERE chat_id = ?"
    }
}
