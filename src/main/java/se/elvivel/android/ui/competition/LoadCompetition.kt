/*
 * Asks the view model's competition repository to load submissions for a competition id and query.
 */
package se.elvivel.android.ui.competition

internal suspend fun loadCompetition(
    viewModel: CompetitionLeaderboardListViewModel,
    query: String,
    competitionId: Int
) {
    viewModel.competitionRepository.loadSubmissions(
        competitionId,
        query
    )
}
