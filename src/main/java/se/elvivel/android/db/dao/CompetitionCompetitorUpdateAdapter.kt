/*
 * Updates one row of the competitor/competition cross-reference table. The pair of ids is both the
 * new value and the row's key. bind fills placeholders 1 and 2 for SET and then 3 and 4 for WHERE,
 * in that order, taking both halves from the same entity. Room runs the statement once per entity.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.CompetitionCompetitorEntity

class CompetitionCompetitorUpdateAdapter(database: RoomDatabase) :
    EntityDeletionOrUpdateAdapter<CompetitionCompetitorEntity>(database) {
    override fun createQuery(): String {
        // Because SET and WHERE take the same two values, a matched row keeps exactly the ids it
        // already had.
        return "UPDATE `competition_competitor_cross_ref` SET `competitor_id_cross_ref` = ?,`competition_id_cross_ref` = ? WHERE `competitor_id_cross_ref` = ? AND `competition_id_cross_ref` = ?"
    }

    override fun bind(
        statement: SupportSQLiteStatement,
        entity: CompetitionCompetitorEntity
    ) {
        if (entity.competitorId == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, entity.competitorId)
        }
        if (entity.competitionId == null) {
            statement.bindNull(2)
        } else {
            statement.bindString(2, entity.competitionId)
        }
        // Composite key for the WHERE clause
        if (entity.competitorId == null) {
            statement.bindNull(3)
        } else {
            statement.bindString(3, entity.competitorId)
        }
        if (entity.competitionId == null) {
            statement.bindNull(4)
        } else {
            statement.bindString(4, entity.competitionId)
        }
    }
}
