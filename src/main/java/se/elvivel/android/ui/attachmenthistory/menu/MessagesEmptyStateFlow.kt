/*
 * Wraps a flow of media lists so that each list, before being passed on unchanged, sets the view
 * model's isEmpty, seeAllVisible and recyclerVisible: an empty list shows only the empty state,
 * any other list hides it and shows the button and strip.
 */
package se.elvivel.android.ui.attachmenthistory.menu

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import se.elvivel.android.repository.Repository

class MessagesEmptyStateFlow(
    private val upstream: Flow<List<Repository.MessageAndChatData>>,
    private val viewModel: MediaCarouselMenuViewModel
) : Flow<List<Repository.MessageAndChatData>> {

    override suspend fun collect(collector: FlowCollector<List<Repository.MessageAndChatData>>) {
        upstream.collect(object : FlowCollector<List<Repository.MessageAndChatData>> {

            override suspend fun emit(value: List<Repository.MessageAndChatData>) {
                // setValue requires the main thread, so this flow must be collected there; each
                // emission also overrides a strip visibility set by toggleViewMode.
                if (value.isEmpty()) {
                    viewModel.isEmpty.setValue(true)
                    viewModel.seeAllVisible.setValue(false)
                    viewModel.recyclerVisible.setValue(false)
                } else {
                    viewModel.isEmpty.setValue(false)
                    viewModel.seeAllVisible.setValue(true)
                    viewModel.recyclerVisible.setValue(true)
                }

                collector.emit(value)
            }
        })
    }
}
