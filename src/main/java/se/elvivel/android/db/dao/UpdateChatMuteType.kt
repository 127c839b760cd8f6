/*
 * Sets chat_mute_type for the chat with a given chat_st_id; bind the mute type first, then the id.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class UpdateChatMuteType(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
        override fun createQuery(): String {
          return "UPDATE chat SET chat_mute_type = ? WHERE chat_st_id = ?"
        }
      }
