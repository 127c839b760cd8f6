/*
 * Holds the reusable UPDATE that sets a chat's last-message status and marks it as containing
 * messages; bind the status first, then chat_id.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

internal class UpdateChatLastMessageStatusStatement(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
  public override fun createQuery(): String {
    val _query: String
    _query = "UPDATE chat SET chat_lastmessage_status = ? , chat_contain_messages = 1  WHERE chat_id = ?"
    return _query
  }
}
