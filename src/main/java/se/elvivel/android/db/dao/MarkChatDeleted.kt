/*
 * Sets is_deleted to 1 for one chat_id, keeping the row rather than deleting it.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class MarkChatDeleted(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
        override fun createQuery(): String {
          return "UPDATE chat SET is_deleted = 1 WHERE chat_id = ?"
        }
      }
