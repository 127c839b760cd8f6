/*
 * Wraps the repository's nullable community flow so that each collect call routes its values
 * through a new CommunitySettingsViewModelInitMapNotNullCollector, producing a flow of non-null
 * snapshots only.
 */
package se.elvivel.android.ui.community.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.CommunityDbJoin

class CommunitySettingsViewModelInitMapNotNullFlow(
    private val upstream: Flow<CommunityDbJoin?>,
    private val viewModel: CommunitySettingsViewModel,
) : Flow<CommunityDbJoin> {
    override suspend fun collect(collector: FlowCollector<CommunityDbJoin>) {
        upstream.collect(
            CommunitySettingsViewModelInitMapNotNullCollector(
                collector,
                viewModel
            )
        )
    }
}
