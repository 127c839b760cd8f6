/*
 * Forwards a submission-vote push to the competition repository, which saves the vote's submission
 * under its competition and user ids.
 */
package se.elvivel.android.domain.api.competition

import se.elvivel.android.communication.notifications.fcm.NotificationSynchronisationModule
import se.elvivel.android.domain.api.competition.CompetitionSubmissionVoted

internal suspend fun NotificationSynchronisationModule.addSubmissionVote(vote: CompetitionSubmissionVoted) {
    competitionRepository.saveSubmissionsWsUpdate(vote.competitionId, vote.userId, vote.submissionApi)
}
