/*
 * Reusable delete of the story_entity row whose story_id equals bound argument 1.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class DeleteStoryStatement(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
    public override fun createQuery(): String = "DELETE FROM story_entity WHERE story_id = ?"
}
