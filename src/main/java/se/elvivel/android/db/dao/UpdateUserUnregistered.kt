/*
 * Records user_unregistered_at and both avatar URLs for the user matched by user_st_id, and always
 * blanks the nickname; bind time, full, thumb, then id.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class UpdateUserUnregistered(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
        override fun createQuery(): String {
          return "UPDATE user SET user_unregistered_at = ?, user_avatar_url_full = ?, user_nickname = '', user_avatar_url_thumb = ? WHERE user_st_id = ?"
        }
      }
