/*
 * Collects a flow of competition submission joins into the receiving collector through a
 * NotNullSubmissionCollector, so each value updates the view model's toolbar and upload button
 * before being forwarded, null included.
 */
package se.elvivel.android.ui.competition

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.CompetitionSubmissionDbJoin

internal suspend fun FlowCollector<CompetitionSubmissionDbJoin?>.collectCompetitionSubmissions(
    flow: Flow<CompetitionSubmissionDbJoin?>,
    viewModel: CompetitionLeaderboardListViewModel
) {
    flow.collect(
        NotNullSubmissionCollector(
            this,
            viewModel
        )
    )
}
