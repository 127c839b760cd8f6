/*
 * Holds a reusable UPDATE that sets local_contact_id and local_contact_name to NULL on the chat
 * row whose chat_id is bound to the single parameter.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

internal class ClearChatLocalContactStatement(
    database: RoomDatabase,
) : SharedSQLiteStatement(database) {
    override fun createQuery(): String =
        "\n        UPDATE chat SET \n        local_contact_id = null, \n        local_contact_name = null \n        WHERE chat_id = ?\n    "
}
