/*
 * Wraps a single-story flow so each emitted user becomes the view model's only story user. The
 * first emission selects that user, later ones only refresh the overlays, and every value is then
 * passed downstream.
 */
package se.elvivel.android.story

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.repository.StoryUserData

class SelectedStoryFlow(
    private val upstream: Flow<StoryUserData>,
    private val viewModel: StoryViewerViewModel,
) : Flow<StoryUserData> {
    override suspend fun collect(collector: FlowCollector<StoryUserData>) {
        upstream.collect { value ->
            viewModel.storyUsers = listOf(value)
            if (viewModel.getSelectedUser() == null) {
                viewModel.selectUser(value)
            } else {
                viewModel.updateUiState()
            }
            collector.emit(value)
        }
    }
}
