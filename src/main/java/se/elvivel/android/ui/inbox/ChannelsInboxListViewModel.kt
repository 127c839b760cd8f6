/*
 * Holds the community id and the event streams the inbox screen observes: CommunityDataCollector
 * posts the cover image, subtitle and description, and MenuButtonClickedAction looks up the
 * community by communityId and posts the open-page and menu events.
 */
package se.elvivel.android.ui.inbox

import androidx.lifecycle.ViewModel
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.elvivel.android.repository.ChannelsRepository
import se.elvivel.android.repository.CommunityRepository

class ChannelsInboxListViewModel(
        val channelsRepository: ChannelsRepository,
        val communityRepository: CommunityRepository
) : ViewModel() {
    /**
     * Defaults to 0, so set it before the menu action runs.
     */
    var communityId: Long = 0

    val menuEvent = MutableEventUnitLiveData()
    val coverImageEvent = MutableEventLiveData<String>()
    val subtitleEvent = MutableEventLiveData<String>()
    val descriptionEvent = MutableEventLiveData<String>()
    val openCommunityPageEvent = MutableEventLiveData<Any>()
    val chatHeaderLongClickedEvent = MutableEventLiveData<Any>()
    val chatHeaderClickedEvent = MutableEventLiveData<Any>()
}
