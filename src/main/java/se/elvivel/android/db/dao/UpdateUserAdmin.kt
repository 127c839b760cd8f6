/*
 * Sets user_is_chat_admin for one member of one chat; bind the value, then the chat id, then the
 * user id.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class UpdateUserAdmin(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
        override fun createQuery(): String {
          return "UPDATE user SET user_is_chat_admin = ? WHERE user_chat_id = ? AND user_user_id = ?"
        }
      }
