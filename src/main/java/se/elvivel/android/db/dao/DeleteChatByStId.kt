/*
 * Deletes the chat row matched by chat_st_id rather than chat_id; callers bind one parameter.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class DeleteChatByStId(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
        override fun createQuery(): String {
          return "DELETE FROM chat WHERE chat_st_id = ?"
        }
      }
