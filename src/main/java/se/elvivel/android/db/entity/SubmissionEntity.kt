/*
 * Room row for a competition submission. The primary key is competitionCompetitorKey, not id, so
 * one row exists per key; myVoteCount, lastVotedTime and nextVoteTimeMs may be null.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

import org.joda.time.DateTime

@Entity
data class SubmissionEntity(
    val id: String,
    val fileUrl: String,
    val fileSize: Long,
    val previewUrl: String?,
    val stage: Int,
    val publishedAt: DateTime,
    val finishedAt: DateTime?,
    val votes: Int,
    val status: SubmissionStatus,
    val myVoteCount: Int?,
    val lastVotedTime: DateTime?,
    val nextVoteTimeMs: Long?,
    val competitorId: String,
    val competitionId: String,
    @PrimaryKey val competitionCompetitorKey: String,
)
