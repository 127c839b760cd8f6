/*
 * Inserts a CompetitionCompetitorEntity into the cross-reference table that links competitors to
 * competitions. Room calls bind once per entity. Each of the two ids is bound as text, or as NULL
 * when it is absent.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.CompetitionCompetitorEntity

class CompetitionCompetitorInsertionAdapter(database: RoomDatabase) :
    EntityInsertionAdapter<CompetitionCompetitorEntity>(database) {
    override fun createQuery(): String {
        // There is no conflict clause, so inserting a pair that breaks a uniqueness constraint
        // aborts instead of being ignored.
        return "INSERT INTO `competition_competitor_cross_ref` (`competitor_id_cross_ref`,`competition_id_cross_ref`) VALUES (?,?)"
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
    }

}
