/*
 * Overwrites story_entity.my_reactions with argument 1 for the story whose story_id is argument 2.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class UpdateStoryMyReactionsStatement(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
    public override fun createQuery(): String = "UPDATE story_entity SET my_reactions = ? WHERE story_id = ?"
}
