/*
 * Clears one chat's last-message data: the message id and contain-messages flag become 0 and the
 * status becomes -1. The chat is matched by chat_id.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class ResetChatLastMessage(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
        override fun createQuery(): String {
          return "UPDATE chat SET chat_lastmessage_message_id = 0 , chat_lastmessage_status = -1 , chat_contain_messages = 0  WHERE chat_id = ?"
        }
      }
