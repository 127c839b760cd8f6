/*
 * Inserts a CompetitorEntity into the competitor table. Room calls bind once per entity, after
 * createQuery supplies the SQL. Each of the six values is bound in the order of the column list.
 * Absent strings become NULL, and the join time passes through the DAO's dateTimeConverter, so it
 * is stored as a Long or as NULL.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.CompetitorEntity

/**
 * mainDao is used only to reach dateTimeConverter for joinedAt.
 */
class CompetitorInsertionAdapter(
    val mainDao: MainDao_Impl,
    database: RoomDatabase
) : EntityInsertionAdapter<CompetitorEntity>(database) {
    /**
     * A plain INSERT with no conflict clause, so a clash with a unique key fails the insert.
     */
    override fun createQuery(): String = "INSERT INTO `competitor` (`competitor_id`,`competition_id`,`competitor_name`,`competitor_joined_at`,`competitor_channel_id`,`competitor_competition_competitor`) VALUES (?,?,?,?,?,?)"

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
        // When the converter returns null, competitor_joined_at is stored as NULL rather than as
        // 0.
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
        // Placeholder 6 takes the competition/competitor key string, or NULL when it is absent.
        if (entity.competitionCompetitorKey == null) {
            statement.bindNull(6)
        } else {
            statement.bindString(6, entity.competitionCompetitorKey)
        }
    }
}
