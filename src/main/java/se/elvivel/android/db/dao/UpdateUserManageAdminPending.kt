/*
 * Sets the nickname, admin flag and pending-to-join flag at once for one user in one chat; bind
 * those three, then the chat id, then the user id.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class UpdateUserManageAdminPending(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
        override fun createQuery(): String {
          return "UPDATE user SET user_nickname = ?, user_is_chat_admin = ?, user_is_pending_to_join = ? WHERE user_chat_id = ? AND user_user_id = ?"
        }
      }
