/*
 * Observes the active stories feed and stores each list as the view model's users before passing
 * it on. While no user is selected, the user matching userId is selected, and the first such
 * selection also refreshes the stories feed in viewModelScope. Once a user is selected, later
 * lists only refresh the overlays.
 */
package se.elvivel.android.story

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import se.elvivel.android.repository.StoryUserData

class UserFeedFlow(
    private val upstream: Flow<List<StoryUserData>>,
    private val viewModel: StoryViewerViewModel,
    private val userId: String,
) : Flow<List<StoryUserData>> {
    override suspend fun collect(collector: FlowCollector<List<StoryUserData>>) {
        upstream.collect { value ->
            viewModel.storyUsers = value
            // If userId is not in the list nothing is selected, and the next emission tries again.
            if (viewModel.getSelectedUser() == null) {
                value.find { it.storyUserId == userId }?.let { user ->
                    viewModel.selectUser(user)
                    // The feed is refreshed only once
                    if (!viewModel.userFeedShown) {
                        // Set before launching, so a later emission cannot start a second refresh.
                        viewModel.userFeedShown = true
                        viewModel.viewModelScope.launch {
                            viewModel.refreshStoriesFeed()
                        }
                    }
                }
            } else {
                viewModel.updateUiState()
            }
            collector.emit(value)
        }
    }
}
