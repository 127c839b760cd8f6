/*
 * Supplies the shared UPDATE, whose first placeholder binds the new chat_sharing_code and whose
 * second binds the chat_id to match.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

internal class UpdateChatSharingCodeStatement(database: RoomDatabase) : SharedSQLiteStatement(database)
 {
  public override fun createQuery(): String {
    return "UPDATE chat SET chat_sharing_code = ? WHERE chat_id = ?"
  }
}
