/*
 * Replaces both avatar URLs on every user row with the given user_user_id, across all chats; bind
 * full, thumb, then id.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class UpdateUserAvatars(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
        override fun createQuery(): String {
          return "UPDATE user SET user_avatar_url_full = ?, user_avatar_url_thumb = ? WHERE user_user_id = ?"
        }
      }
