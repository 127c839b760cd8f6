/*
 * Keeps the viewer's message list, selected page and LiveData for the title, closing and list
 * setup, so they survive fragment recreation.
 */
package se.elvivel.android.imagesviewer

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import se.mitarix.utils.livedata.Event
import se.elvivel.android.domain.message.ListMessages
import se.elvivel.android.domain.message.Message
import se.elvivel.android.repository.ResourceProvider

class MediaVisualizerViewModel(val bridge: ImageVisualizerBridge, val resourceProvider: ResourceProvider) : ViewModel() {

    val closeEvent = MutableLiveData<Event<Unit>>()
    val pageTitle = MutableLiveData<String>()
    val imagesListEvent = MutableLiveData<Event<ImagesList>>()

    var messages: ListMessages = ListMessages(arrayListOf())
    var currentPosition = 0

    /**
     * On clear, marks the shared bridge hidden and posts false to imageState and true to
     * imageEvent for its remaining observers.
     */
    override fun onCleared() {
        bridge.apply {
            isVisible = false
            imageState.postValue(false)
            imageEvent.postValue(true)
        }
    }

    class ImagesList(
        val images: ListMessages,
        val position: Int,
        val enableDoodle: Boolean,
        val channelData: Message.ChannelData?
    )
}
