/*
 * Inserts a SubmissionEntity into the submission table. Room calls bind once per entity. Fifteen
 * values are bound in the column order of the SQL. Three timestamps go through the DAO's
 * dateTimeConverter, and the status goes through the DAO's submissionStatusToString. Any absent
 * nullable value, including the converted timestamps, is stored as NULL.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.SubmissionEntity

/**
 * mainDao supplies both dateTimeConverter and submissionStatusToString to bind.
 */
class SubmissionInsertionAdapter(
    val mainDao: MainDao_Impl,
    database: RoomDatabase
) : EntityInsertionAdapter<SubmissionEntity>(database) {
    /**
     * There is no conflict clause, so inserting a submission that breaks a uniqueness constraint
     * aborts. The fifteen placeholders must line up with the binds below.
     */
    override fun createQuery(): String = "INSERT INTO `submission` (`submission_id`,`submission_url`,`submission_size`,`submission_file_preview`,`submission_stage`,`submission_published_at`,`submission_finished_at`,`submission_votes`,`submission_status`,`submission_my_vote_count`,`submission_last_voted`,`submission_next_vote_time`,`submission_competitor_id`,`submission_competition_id`,`submission_competition_competitor`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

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
        // dbValue is reused for three timestamps. It is reassigned before each bind, so a value
        // from one column is never written into the next.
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
            // The status is converted to text only when it is non-null, so
            // submissionStatusToString never receives null here.
            statement.bindString(9, mainDao.submissionStatusToString(entity.status))
        }
        // A missing vote count is stored as NULL, not 0, so readers can tell an unknown count from
        // zero votes.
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
        // nextVoteTimeMs is already a Long and is bound directly. Unlike the three other times, it
        // does not pass through the converter.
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
        // Placeholder 15 takes the competition/competitor key, the last column of the list.
        if (entity.competitionCompetitorKey == null) {
            statement.bindNull(15)
        } else {
            statement.bindString(15, entity.competitionCompetitorKey)
        }
    }
}
