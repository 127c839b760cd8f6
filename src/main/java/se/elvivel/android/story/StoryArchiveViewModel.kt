package se.elvivel.android.story

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import se.mitarix.utils.livedata.MutableEventLiveData
import se.elvivel.android.repository.StoriesRepository

class StoryArchiveViewModel(
    private val repository: StoriesRepository
) : ViewModel() {

    val events = MutableEventLiveData<Any>()
    /**
     * Assigned from outside the constructor; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var liveItems: LiveData<List<StoryArchiveItem>>

    private suspend fun syncArchivedOwnStories() {
        repository.syncArchivedOwnStories()
    }
}
