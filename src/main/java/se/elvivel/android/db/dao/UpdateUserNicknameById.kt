/*
 * Sets the nickname on every row with the given user_user_id, regardless of chat; bind the
 * nickname, then the id.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class UpdateUserNicknameById(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
        override fun createQuery(): String {
          return "UPDATE user SET user_nickname = ? WHERE user_user_id = ?"
        }
      }
