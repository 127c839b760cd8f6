package se.elvivel.android.imagesviewer

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import se.mitarix.utils.livedata.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import se.elvivel.android.R
import se.elvivel.android.domain.message.Message
import se.elvivel.android.repository.Repository

class VideoVisualizerViewModel(
    private val repository: Repository,
    private val imageVisualizerBridge: ImageVisualizerBridge
) : ViewModel() {
    val menuButtonVisible = MutableLiveData<Boolean>()

    val playButtonVisible = MutableLiveData<Boolean>()
    val iconResId = MutableLiveData<Int>()

    /** Play (true) or pause (false) requests for the fragment's player. */
    val playPauseEvent = MutableLiveData<Event<Boolean>>()

    /** Last playing state the player's controls reported. */
    private var isPlaying = false

    /** Toggles playback of the shown video. */
    fun playPause() {
        playPauseEvent.value = Event(!isPlaying)
    }

    /**
     * The player's controls were hidden or shown: the pages' overlays follow them, and the playing
     * state is kept for playPause.
     */
    fun updateControlsVisibility(hidden: Boolean, playing: Boolean) {
        isPlaying = playing
        imageVisualizerBridge.isVisible = hidden
        imageVisualizerBridge.imageState.value = !hidden
        imageVisualizerBridge.liveData.value = if (hidden) ImagesVisualizerState.HIDE else ImagesVisualizerState.SHOW
    }

    /**
     * When visible, the button is shown only while the bridge reports the image visualizer
     * hidden; when not visible it is always shown, with the close icon.
     */
    fun updateState(visible: Boolean) {
        if (visible) {
            playButtonVisible.value = !imageVisualizerBridge.isVisible
            iconResId.value = R.drawable.ic_flip_to_front
        } else {
            playButtonVisible.value = true
            iconResId.value = R.drawable.ic_close
        }
    }

    /** The stored message as it changes, while the returned LiveData is observed. */
    fun onReceiveMessage(message: Message) =
        repository.getMessageUserFlow(message, null).map { it?.message }.onReceiveMessage().asLiveData()

    // Drops null messages and shows the menu button for every message passed on.
    fun Flow<Message?>.onReceiveMessage(): Flow<Message> = filterNotNull().map { message ->
        menuButtonVisible.value = true
        message
    }
}
