/*
 * Replaces reactions with argument 1 only for the row matching both story_id (argument 2) and
 * user_id (argument 3).
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class UpdateStoryUserReactionsStatement(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
    public override fun createQuery(): String =
            "UPDATE story_user_reaction_entity SET reactions = ? WHERE story_id = ? AND user_id = ?"
}
