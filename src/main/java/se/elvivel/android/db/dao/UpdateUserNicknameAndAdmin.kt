/*
 * Sets the nickname and admin flag for one user in one chat; bind nickname, admin flag, chat id
 * and user id in that order.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class UpdateUserNicknameAndAdmin(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
        override fun createQuery(): String {
          return "UPDATE user SET user_nickname = ?, user_is_chat_admin = ? WHERE user_chat_id = ? AND user_user_id = ?"
        }
      }
