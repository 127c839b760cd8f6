/*
 * Acts as the outer stage of the init pipeline. Collecting it collects the non-null upstream
 * through a CommunitySettingsViewModelInitMapCollector, which updates the view model and forwards
 * one Unit per snapshot to the given collector; nothing runs until collect is called.
 */
package se.elvivel.android.ui.community.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.CommunityDbJoin

class CommunitySettingsViewModelInitMapFlow(
    private val upstream: Flow<CommunityDbJoin>,
    private val viewModel: CommunitySettingsViewModel,
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        upstream.collect(
            CommunitySettingsViewModelInitMapCollector(
                collector,
                viewModel
            )
        )
    }
}
