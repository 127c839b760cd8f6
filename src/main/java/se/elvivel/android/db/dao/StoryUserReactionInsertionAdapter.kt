/*
 * Binds a story user reaction entity to the four placeholders of an insert into
 * story_user_reaction_entity, with the entity's id feeding the story_id column.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.StoryUserReactionEntity

class StoryUserReactionInsertionAdapter(val _mainDao_Impl: MainDao_Impl, __db: RoomDatabase) :
    EntityInsertionAdapter<StoryUserReactionEntity>(__db) {
    protected override fun createQuery(): String {
        // A plain INSERT uses SQLite's default ABORT conflict handling, so a constraint conflict
        // raises an error rather than overwriting the row.
        return "INSERT INTO `story_user_reaction_entity` (`story_id`,`user_id`,`reactions`,`viewed_at`) VALUES (?,?,?,?)"
    }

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
        // viewedAt is converted to a millisecond Long, and when the converter returns null,
        // parameter 4 is bound NULL.
        val _tmp: Long? = DateTimeConverter.toMillis(value.viewedAt)
        if (_tmp == null) {
            statement.bindNull(4)
        } else {
            statement.bindLong(4, _tmp)
        }
    }
}
