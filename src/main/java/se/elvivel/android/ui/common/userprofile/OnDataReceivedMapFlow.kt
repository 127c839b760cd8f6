/*
 * A flow that does nothing until collected. It then collects upstream through an
 * OnDataReceivedMapCollector, which wraps the downstream collector with the view model, timestamp
 * and add-contact flag.
 */
package se.elvivel.android.ui.common.userprofile

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class OnDataReceivedMapFlow(
    private val upstream: Flow<Unit>,
    private val viewModel: UserProfileViewModel,
    private val timestampMillis: Long,
    private val addContact: Boolean,
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        // Each collection re-collects upstream with a fresh wrapper.
        upstream.collect(OnDataReceivedMapCollector(collector, viewModel, timestampMillis, addContact))
    }
}
