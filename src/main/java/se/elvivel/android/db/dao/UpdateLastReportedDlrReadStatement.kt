/*
 * Reusable UPDATE for one chat: callers bind the last reported DLR read message id first, then the
 * chat id.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

internal class UpdateLastReportedDlrReadStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
  public override fun createQuery(): String =
      "UPDATE chat SET chat_last_reported_dlr_read_message_id = ? WHERE chat_id = ?"
}
