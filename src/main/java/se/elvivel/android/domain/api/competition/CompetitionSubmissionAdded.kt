package se.elvivel.android.domain.api.competition

import se.elvivel.android.domain.api.competition.CompetitionSubmissionAdded

internal suspend fun NotificationSynchronisationModule.competitionSubmissionAdded(added: CompetitionSubmissionAdded) {
    // Stores the new submission keyed by competition and submitting user.
    competitionRepository.addSubmission(added.competitionId, added.userId, added.submissionApi)
}
