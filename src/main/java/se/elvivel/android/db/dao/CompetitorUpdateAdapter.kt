/*
 * Rewrites a competitor row from a CompetitorEntity. Placeholders 1 to 6 receive the same values
 * as in the insert adapter. Placeholders 7 and 8 then bind id and competitionId again, because the
 * WHERE clause identifies a competitor by both. The same competitor id can therefore be updated
 * separately for each competition. Room executes the statement once per entity.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.CompetitorEntity

/**
 * mainDao provides the converter for the joinedAt timestamp.
 */
class CompetitorUpdateAdapter(
    val mainDao: MainDao_Impl,
    database: RoomDatabase
) : EntityDeletionOrUpdateAdapter<CompetitorEntity>(database) {
    /**
     * For example, an entity with id "a" and competitionId "c" updates only the row where
     * competitor_id = 'a' and competition_id = 'c'. A row for "a" in another competition is left
     * alone.
     */
    override fun createQuery(): String = "UPDATE `competitor` SET `competitor_id` = ?,`competition_id` = ?,`competitor_name` = ?,`competitor_joined_at` = ?,`competitor_channel_id` = ?,`competitor_competition_competitor` = ? WHERE `competitor_id` = ? AND `competition_id` = ?"

    override fun bind(statement: SupportSQLiteStatement, entity: CompetitorEntity) {
        if (entity.id == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, entity.id)
        }
        if (entity.competitionId == null) {
            statement.bindNull(2)
        } else {
            statement.bindString(2, entity.competitionId)
        }
        if (entity.name == null) {
            statement.bindNull(3)
        } else {
            statement.bindString(3, entity.name)
        }
        // A null conversion result clears the stored join time.
        val dbValue: Long? = mainDao.dateTimeConverter.toMillis(entity.joinedAt)
        if (dbValue == null) {
            statement.bindNull(4)
        } else {
            statement.bindLong(4, dbValue)
        }
        if (entity.channelId == null) {
            statement.bindNull(5)
        } else {
            statement.bindString(5, entity.channelId)
        }
        if (entity.competitionCompetitorKey == null) {
            statement.bindNull(6)
        } else {
            statement.bindString(6, entity.competitionCompetitorKey)
        }
        // Composite key for the WHERE clause
        if (entity.id == null) {
            // If id or competitionId is null, the equality test with NULL is never true, so the
            // update changes zero rows.
            statement.bindNull(7)
        } else {
            statement.bindString(7, entity.id)
        }
        if (entity.competitionId == null) {
            statement.bindNull(8)
        } else {
            statement.bindString(8, entity.competitionId)
        }
    }
}
