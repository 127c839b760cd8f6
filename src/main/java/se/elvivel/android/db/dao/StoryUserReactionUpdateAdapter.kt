/*
 * Binds a story user reaction entity to an UPDATE of story_user_reaction_entity that rewrites all
 * four columns of the row matched by story_id and user_id.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.StoryUserReactionEntity

class StoryUserReactionUpdateAdapter(val _mainDao_Impl: MainDao_Impl, __db: RoomDatabase) :
    EntityDeletionOrUpdateAdapter<StoryUserReactionEntity>(__db) {
    protected override fun createQuery(): String {
        // The key columns are set to the same values they are matched on, so only reactions and
        // viewed_at can actually change. For example, entity (s1, u1, r, t) rewrites the reactions
        // and time of the s1/u1 row.
        return "UPDATE `story_user_reaction_entity` SET `story_id` = ?,`user_id` = ?,`reactions` = ?,`viewed_at` = ? WHERE `story_id` = ? AND `user_id` = ?"
    }

    /**
     * Parameters 1 to 4 carry the new values and parameters 5 and 6 the key, all taken from the
     * same entity.
     */
    protected override fun bind(statement: SupportSQLiteStatement, value: StoryUserReactionEntity) {
        if (value.id == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, value.id)
        }
        if (value.userId == null) {
            statement.bindNull(2)
        } else {
            statement.bindString(2, value.userId)
        }
        if (value.reactions == null) {
            statement.bindNull(3)
        } else {
            statement.bindString(3, value.reactions)
        }
        val _tmp: Long? = DateTimeConverter.toMillis(value.viewedAt)
        if (_tmp == null) {
            statement.bindNull(4)
        } else {
            statement.bindLong(4, _tmp)
        }
        // SQL `=` never matches NULL, so an entity with a null id or userId updates no row at
        // all.
        if (value.id == null) {
            statement.bindNull(5)
        } else {
            statement.bindString(5, value.id)
        }
        if (value.userId == null) {
            statement.bindNull(6)
        } else {
            statement.bindString(6, value.userId)
        }
    }
}
