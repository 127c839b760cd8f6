/*
 * Appends argument 1 to story_entity.my_reactions using SQLite ||; if the stored value or the
 * argument is NULL, the result is NULL.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class UpdateStoryMyReactionsAppendStatement(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
    public override fun createQuery(): String = "UPDATE story_entity SET my_reactions = my_reactions || ? WHERE story_id = ?"
}
