/*
 * Supplies the shared statement SQL that records a chat's last message. Placeholders bind message
 * id, status, unread count, then chat id, and chat_contain_messages always becomes 1.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

internal class UpdateChatLastMessageStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {

    public override fun createQuery(): String {
        return "UPDATE chat SET chat_lastmessage_message_id = ? , chat_contain_messages = 1, chat_lastmessage_status = ?, chat_unread_counter = ? WHERE chat_id = ? "
    }
}
