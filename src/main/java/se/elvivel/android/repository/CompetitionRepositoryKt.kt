/*
 * Converts a competition submission from the API into either a full database entity or a smaller
 * websocket-update entity, using the same status rule for both.
 */
@file:JvmName("CompetitionRepositoryKt")

package se.elvivel.android.repository

import se.elvivel.android.db.entity.SubmissionEntity
import se.elvivel.android.db.entity.SubmissionEntityWsUpdate
import se.elvivel.android.db.entity.SubmissionStatus
import se.elvivel.android.domain.api.competition.SubmissionApi

fun SubmissionApi.toSubmissionEntity(competitionId: String, competitorId: String): SubmissionEntity {
    // An unfinished submission is IN_PROGRESS whatever passed says; once finishedAt is set, passed
    // picks PASSED or NOT_PASSED. toSubmissionEntityWsUpdate repeats this rule, so change both
    // together.
    val status = when {
        finishedAt == null -> SubmissionStatus.IN_PROGRESS
        passed-> SubmissionStatus.PASSED
        else -> SubmissionStatus.NOT_PASSED
    }
    return SubmissionEntity(
        id,
        submissionFile.url,
       submissionFile.size,
       submissionFile.preview,
       stage,
       publishedAt,
       finishedAt,
       votes,
       status,
        myVote?.count,
        myVote?.latestVoteTime,
        myVote?.nextVoteTimeout?.let { System.currentTimeMillis() + (it * 1000) },
        competitorId,
        competitionId,
        competitionId + competitorId,
        )

}

fun SubmissionApi.toSubmissionEntityWsUpdate(competitionId: String, competitorId: String): SubmissionEntityWsUpdate {
    val status = when {
        finishedAt == null -> SubmissionStatus.IN_PROGRESS
        passed-> SubmissionStatus.PASSED
        else -> SubmissionStatus.NOT_PASSED
    }
    // Carries the same fields as toSubmissionEntity except the three myVote values.
    return SubmissionEntityWsUpdate(
        id,
        submissionFile.url,
        submissionFile.size,
        submissionFile.preview,
        stage,
        publishedAt,
        finishedAt,
        votes,
        status,
        competitorId,
        competitionId,
        competitionId + competitorId,
    )
}
