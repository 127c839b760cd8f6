/*
 * Reusable update of chat_phone_number: bind the new number at index 1 and the chat_id at index 2.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class UpdateChatPhoneNumberStatement(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
    public override fun createQuery(): String = "UPDATE chat SET chat_phone_number = ? WHERE chat_id = ?"
}
