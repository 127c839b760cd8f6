/*
 * Resets the pending-to-join flag and its timeout to 0 for every user row in the chat whose id is
 * bound as the only parameter.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class ClearPendingToJoin(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
        override fun createQuery(): String {
          return "UPDATE user SET user_is_pending_to_join = 0, user_pending_to_join_timeout = 0 WHERE user_chat_id = ?"
        }
      }
