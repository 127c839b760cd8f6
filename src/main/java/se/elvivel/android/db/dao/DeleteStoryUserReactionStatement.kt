/*
 * Deletes every story_user_reaction_entity row for the bound story_id, for all users, because no
 * user_id filter applies.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

class DeleteStoryUserReactionStatement(__db: RoomDatabase) : SharedSQLiteStatement(__db) {
    public override fun createQuery(): String = "DELETE FROM story_user_reaction_entity WHERE story_id  = ?"
}
