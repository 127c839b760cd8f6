/*
 * Sets story_entity.views_count to argument 1 for the story whose story_id is argument 2; the
 * count is replaced, not incremented.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class UpdateStoryViewsCountStatement(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
    public override fun createQuery(): String = "UPDATE story_entity SET views_count = ? WHERE story_id = ?"
}
