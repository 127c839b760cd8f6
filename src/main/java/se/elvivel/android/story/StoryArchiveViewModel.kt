/*
 * Builds the story archive screen's state by wrapping the repository's archived-stories flow in a
 * filter and a mapper and exposing it as LiveData. init must run before liveItems is read, and it
 * also starts a server sync.
 */
package se.elvivel.android.story

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.MutableEventLiveData
import se.elvivel.android.repository.StoriesRepository
import se.elvivel.android.repository.Story

class StoryArchiveViewModel(
    private val repository: StoriesRepository
) : ViewModel() {

    val events = MutableEventLiveData<Story>()
    /**
     * Reading this before init() throws, since it is lateinit.
     */
    lateinit var liveItems: LiveData<List<StoryArchiveItem>>

    /**
     * Lists the current user's stories under day headers, newest first, and refreshes them from
     * the server.
     */
    fun init() {
        // The filter step drops empty lists, which the mapper needs because it reads the first
        // element.
        liveItems = StoryArchiveViewModelInitMap(StoryArchiveViewModelInitFilter(repository.getArchivedOwnStoriesFlow()))
            .asLiveData(viewModelScope.coroutineContext)
        viewModelScope.launch { syncArchivedOwnStories() }
    }

    private suspend fun syncArchivedOwnStories() {
        repository.syncArchivedOwnStories()
    }
}
