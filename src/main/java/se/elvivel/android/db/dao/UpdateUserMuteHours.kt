/*
 * Stores the mute start and end hours for one user in one chat; bind start, end, chat id and user
 * id in that order.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class UpdateUserMuteHours(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
        override fun createQuery(): String {
          return "UPDATE user SET user_mute_hour_start = ?, user_mute_hour_end = ? WHERE user_chat_id = ? AND user_user_id = ?"
        }
      }
