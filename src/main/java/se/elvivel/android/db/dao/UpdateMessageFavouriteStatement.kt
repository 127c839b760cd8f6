/*
 * Sets message_is_favourite to the first bound value on every message row whose message_server_id
 * equals the second.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

internal class UpdateMessageFavouriteStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
  public override   fun createQuery(): String {
    return "UPDATE message SET message_is_favourite =? WHERE message_server_id = ? "
  }
}
