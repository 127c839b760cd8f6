/*
 * Sets the pending-to-join flag and its timeout for one user in one chat; bind flag, timeout, chat
 * id and user id in that order.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class UpdateUserPendingToJoin(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
        override fun createQuery(): String {
          return "UPDATE user SET user_is_pending_to_join = ? , user_pending_to_join_timeout = ? WHERE user_chat_id = ? AND user_user_id = ?"
        }
      }
