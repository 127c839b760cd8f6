/*
 * Holds a shared, reusable UPDATE that sets one chat's pinned_time.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class UpdatePinnedTimeStatement(
  __db: RoomDatabase,
) : SharedSQLiteStatement(__db) {
  public override fun createQuery(): String {
    // Parameter 1 binds pinned_time and parameter 2 binds chat_id.
    return "UPDATE chat SET pinned_time = ? WHERE chat_id = ?"
  }
}
