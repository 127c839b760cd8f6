/*
 * Deletes every message of one chat matched on message_chat_st_id instead of message_chat_id; it
 * takes one parameter.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class DeleteMessagesByChatStId(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
        override fun createQuery(): String {
          return "DELETE FROM message WHERE message_chat_st_id = ?"
        }
      }
