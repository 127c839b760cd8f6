/*
 * Sets the nickname of one user within one chat; bind the nickname, then the chat id, then the
 * user id.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class UpdateUserNickname(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
        override fun createQuery(): String {
          return "UPDATE user SET user_nickname = ? WHERE user_chat_id = ? AND user_user_id = ?"
        }
      }
