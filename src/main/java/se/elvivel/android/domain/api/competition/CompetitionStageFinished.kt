package se.elvivel.android.domain.api.competition

import se.elvivel.android.domain.api.competition.CompetitionStageFinished

internal suspend fun NotificationSynchronisationModule.competitionStageFinished(finished: CompetitionStageFinished) {
    // Finishes stages for the single competition carried by this push.
    competitionRepository.finishStages(listOf(finished.competitionApi), false)
}
