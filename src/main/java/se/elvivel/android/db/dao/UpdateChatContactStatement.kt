/*
 * Supplies the SQL for Room's shared UPDATE that sets a chat's local contact id and name, with
 * placeholders bound by position as contact id, name, then chat_id.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

internal class UpdateChatContactStatement(db: RoomDatabase) : SharedSQLiteStatement(db) {
    public override fun createQuery(): String {
        return "\n        UPDATE chat SET \n        local_contact_id = ?, \n        local_contact_name = ? \n        WHERE chat_id = ?\n    "
    }
}
