/*
 * Rewrites a submission row from a SubmissionEntity. Placeholders 1 to 15 are bound exactly as the
 * insert adapter binds them, and id is bound again to placeholder 16 for the WHERE clause. Room
 * executes the statement once per entity. Every column of the matched row is replaced, so a null
 * field in the entity clears the stored value.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.SubmissionEntity

/**
 * mainDao is needed for the timestamp converter and the status-to-text mapping.
 */
class SubmissionUpdateAdapter(
    val mainDao: MainDao_Impl,
    database: RoomDatabase
) : EntityDeletionOrUpdateAdapter<SubmissionEntity>(database) {
    /**
     * The SQL has sixteen placeholders: fifteen in SET and the key in WHERE. submission_id is set
     * to the same value it is matched on, so the key itself does not change.
     */
    override fun createQuery(): String = "UPDATE `submission` SET `submission_id` = ?,`submission_url` = ?,`submission_size` = ?,`submission_file_preview` = ?,`submission_stage` = ?,`submission_published_at` = ?,`submission_finished_at` = ?,`submission_votes` = ?,`submission_status` = ?,`submission_my_vote_count` = ?,`submission_last_voted` = ?,`submission_next_vote_time` = ?,`submission_competitor_id` = ?,`submission_competition_id` = ?,`submission_competition_competitor` = ? WHERE `submission_id` = ?"

    override fun bind(statement: SupportSQLiteStatement, entity: SubmissionEntity) {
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
        statement.bindLong(3, entity.fileSize)
        if (entity.previewUrl == null) {
            statement.bindNull(4)
        } else {
            statement.bindString(4, entity.previewUrl)
        }
        statement.bindLong(5, entity.stage.toLong())
        // Each converted timestamp overwrites dbValue before it is bound. A null result writes
        // NULL over the previous time.
        var dbValue: Long? = mainDao.dateTimeConverter.toMillis(entity.publishedAt)
        if (dbValue == null) {
            statement.bindNull(6)
        } else {
            statement.bindLong(6, dbValue)
        }
        dbValue = mainDao.dateTimeConverter.toMillis(entity.finishedAt)
        if (dbValue == null) {
            statement.bindNull(7)
        } else {
            statement.bindLong(7, dbValue)
        }
        statement.bindLong(8, entity.votes.toLong())
        if (entity.status == null) {
            statement.bindNull(9)
        } else {
            // The status is stored as text produced by the DAO, and only for a non-null status.
            statement.bindString(9, mainDao.submissionStatusToString(entity.status))
        }
        if (entity.myVoteCount == null) {
            statement.bindNull(10)
        } else {
            statement.bindLong(10, entity.myVoteCount.toLong())
        }
        dbValue = mainDao.dateTimeConverter.toMillis(entity.lastVotedTime)
        if (dbValue == null) {
            statement.bindNull(11)
        } else {
            statement.bindLong(11, dbValue)
        }
        // This time is stored as given, in milliseconds, without the converter.
        if (entity.nextVoteTimeMs == null) {
            statement.bindNull(12)
        } else {
            statement.bindLong(12, entity.nextVoteTimeMs)
        }
        if (entity.competitorId == null) {
            statement.bindNull(13)
        } else {
            statement.bindString(13, entity.competitorId)
        }
        if (entity.competitionId == null) {
            statement.bindNull(14)
        } else {
            statement.bindString(14, entity.competitionId)
        }
        if (entity.competitionCompetitorKey == null) {
            statement.bindNull(15)
        } else {
            statement.bindString(15, entity.competitionCompetitorKey)
        }
        // Key for the WHERE clause
        if (entity.id == null) {
            // A null id makes the WHERE compare with NULL, which is never true, so no row is
            // updated and no error is raised.
            statement.bindNull(16)
        } else {
            statement.bindString(16, entity.id)
        }
    }
}
