/*
 * Room row shaped like SubmissionEntity, with the same primary key but without myVoteCount,
 * lastVotedTime and nextVoteTimeMs, so it carries only the shared submission fields.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

import org.joda.time.DateTime

@Entity
data class SubmissionEntityWsUpdate(
    val id: String,
    val fileUrl: String,
    val fileSize: Long,
    val previewUrl: String?,
    val stage: Int,
    val publishedAt: DateTime,
    val finishedAt: DateTime?,
    val votes: Int,
    val status: SubmissionStatus,
    val competitorId: String,
    val competitionId: String,
    @PrimaryKey val competitionCompetitorKey: String
)
