/*
 * Deletes the chat row matched by chat_id, the single parameter callers bind before executing.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class DeleteChatById(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
        override fun createQuery(): String {
          return "DELETE FROM chat WHERE chat_id = ?"
        }
      }
