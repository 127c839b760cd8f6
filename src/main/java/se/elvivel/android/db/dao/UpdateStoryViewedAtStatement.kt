/*
 * Sets story_entity.viewed_at to argument 1 for the story whose story_id is argument 2; other
 * stories are left unchanged.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class UpdateStoryViewedAtStatement(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
    public override fun createQuery(): String = "UPDATE story_entity SET viewed_at = ? WHERE story_id = ?"
}
