/*
 * Writes a SubmissionEntityWsUpdate back into the submission table with one parameterised UPDATE.
 * The Room adapter base class prepares the SQL returned by createQuery, and bind fills its
 * thirteen placeholders from one entity. Timestamps go through dao.dateTimeConverter and the
 * status goes through dao.submissionStatusToString.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.SubmissionEntityWsUpdate

/**
 * The DAO reference supplies the converters used in bind. The RoomDatabase is handed straight to
 * EntityDeletionOrUpdateAdapter.
 */
internal class SubmissionWsUpdateAdapter(
    val dao: MainDao_Impl,
    database: RoomDatabase
) : EntityDeletionOrUpdateAdapter<SubmissionEntityWsUpdate>(database) {
    /**
     * Twelve SET placeholders followed by one WHERE placeholder. bind uses 1-based indexes in this
     * exact order, so adding, removing or reordering a column means renumbering every bind call
     * after it. OR ABORT makes a constraint violation abort the statement.
     */
    public override fun createQuery(): String =
        """
        |UPDATE OR ABORT `submission` SET `submission_id` = ?,`submission_url` = ?,`submission_size` = ?,`submission_file_preview` = ?,`submission_stage` = ?,`submission_published_at` = ?,`submission_finished_at` = ?,`submission_votes` = ?,`submission_status` = ?,`submission_competitor_id` = ?,`submission_competition_id` = ?,`submission_competition_competitor` = ? WHERE `submission_id` = ?
        """.trimMargin()

    /**
     * Each nullable field is bound as NULL or as its value. Non-null numeric fields are widened to
     * Long.
     */
    override fun bind(statement: SupportSQLiteStatement, entity: SubmissionEntityWsUpdate) {
        val dao = dao
        // The id is bound at 1 for the SET and again at 13 for the WHERE. For example, id "s1"
        // gives SET submission_id = 's1' ... WHERE submission_id = 's1', so the key is rewritten
        // to itself.
        if (entity.id == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, entity.id)
        }
        if (entity.fileUrl == null) {
            statement.bindNull(2)
        } else {
            statement.bindString(2, entity.fileUrl)
        }
        // fileSize has no null branch and is always bound as a long.
        statement.bindLong(3, entity.fileSize)
        if (entity.previewUrl == null) {
            statement.bindNull(4)
        } else {
            statement.bindString(4, entity.previewUrl)
        }
        // stage is an Int widened to Long. For example, 2 binds as 2L.
        statement.bindLong(5, entity.stage.toLong())
        // toMillis yields a nullable Long, and a null result binds SQL NULL instead of a number.
        // finishedAt below follows the same rule.
        val _tmp: Long? = dao.dateTimeConverter.toMillis(entity.publishedAt)
        if (_tmp == null) {
            statement.bindNull(6)
        } else {
            statement.bindLong(6, _tmp)
        }
        val _tmp_1: Long? = dao.dateTimeConverter.toMillis(entity.finishedAt)
        if (_tmp_1 == null) {
            statement.bindNull(7)
        } else {
            statement.bindLong(7, _tmp_1)
        }
        statement.bindLong(8, entity.votes.toLong())
        if (entity.status == null) {
            statement.bindNull(9)
        } else {
            // The status is converted to its stored string only when non-null. A null status never
            // reaches submissionStatusToString.
            statement.bindString(9, dao.submissionStatusToString(entity.status))
        }
        if (entity.competitorId == null) {
            statement.bindNull(10)
        } else {
            statement.bindString(10, entity.competitorId)
        }
        if (entity.competitionId == null) {
            statement.bindNull(11)
        } else {
            statement.bindString(11, entity.competitionId)
        }
        if (entity.competitionCompetitorKey == null) {
            statement.bindNull(12)
        } else {
            statement.bindString(12, entity.competitionCompetitorKey)
        }
        // With a null id, SQL's = NULL comparison is never true, so the WHERE clause matches no
        // row and the update changes nothing.
        if (entity.id == null) {
            statement.bindNull(13)
        } else {
            statement.bindString(13, entity.id)
        }
    }
}
