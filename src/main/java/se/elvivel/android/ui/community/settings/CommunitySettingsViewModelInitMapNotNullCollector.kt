/*
 * Acts as the first stage of the init pipeline. It drops null community values so later stages see
 * only loaded snapshots, and posts the close event when a null arrives after a community has been
 * stored.
 */
package se.elvivel.android.ui.community.settings

import kotlinx.coroutines.flow.FlowCollector
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.db.entity.join.CommunityDbJoin

class CommunitySettingsViewModelInitMapNotNullCollector(
    private val downstream: FlowCollector<CommunityDbJoin>,
    private val viewModel: CommunitySettingsViewModel,
) : FlowCollector<CommunityDbJoin?> {
    override suspend fun emit(value: CommunityDbJoin?) {
        // The community was shown before and is gone now: close the screen
        if (viewModel.community != null && value == null) {
            viewModel.closeEvent.postUnitEvent()
        }

        // A null that arrives before any snapshot, such as while loading, emits nothing and does
        // not close the screen.
        if (value != null) {
            downstream.emit(value)
        }
    }
}
