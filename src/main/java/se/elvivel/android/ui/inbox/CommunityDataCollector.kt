/*
 * Wraps a downstream collector so that each community row passing through first posts the view
 * model's header events and is then forwarded unchanged.
 */
package se.elvivel.android.ui.inbox

import kotlinx.coroutines.flow.FlowCollector
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.util.extensions.isNotNullOrBlank

internal class CommunityDataCollector(
        private val collector: FlowCollector<CommunityEntity?>,
        private val viewModel: ChannelsInboxListViewModel
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A non-null value of another type throws here, while null passes through.
        val communityEntity = value as CommunityEntity?

        communityEntity?.also {
            val imageUrl = it.coverImageUrl

            if (imageUrl.isNotNullOrBlank()) {
                viewModel.coverImageEvent.postEvent(imageUrl)
            }

            viewModel.subtitleEvent.postEvent(it.communityName)
            viewModel.descriptionEvent.postEvent(it.description)
        }

        // This runs for null too, so downstream sees every value.
        collector.emit(communityEntity)
    }
}
