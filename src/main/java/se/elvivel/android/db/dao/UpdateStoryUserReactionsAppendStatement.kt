/*
 * Appends argument 1 to reactions for one story (argument 2) and user (argument 3); for example,
 * 'ab' || 'c' gives 'abc', but NULL stays NULL.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class UpdateStoryUserReactionsAppendStatement(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
    public override fun createQuery(): String =
            "UPDATE story_user_reaction_entity SET reactions = reactions || ? WHERE story_id = ? AND user_id = ?"
}
