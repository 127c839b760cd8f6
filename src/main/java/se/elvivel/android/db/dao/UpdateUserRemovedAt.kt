/*
 * Records user_removed_at for one user in one chat; bind the value, then the chat id, then the
 * user id.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class UpdateUserRemovedAt(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
        override fun createQuery(): String {
          return "UPDATE user SET user_removed_at = ? WHERE user_chat_id = ? AND user_user_id = ?"
        }
      }
