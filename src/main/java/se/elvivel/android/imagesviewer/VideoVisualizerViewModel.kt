package se.elvivel.android.imagesviewer

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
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
    val isLoading = MutableLiveData<Boolean>()

    val isEnabled = MutableLiveData<Boolean>()
    val iconResId = MutableLiveData<Int>()

    val statusText = MutableLiveData<String?>()

    /**
     * When visible, the button is enabled only while the bridge reports the image visualizer
     * hidden; when not visible it is always enabled and shows the close icon.
     */
    fun updateState(visible: Boolean) {
        if (visible) {
            isEnabled.value = !imageVisualizerBridge.isVisible
            iconResId.value = R.drawable.ic_flip_to_front
        } else {
            isEnabled.value = true
            iconResId.value = R.drawable.ic_close
        }
    }

    // Drops null messages and flags loading for every message passed on.
    fun Flow<Message?>.onReceiveMessage(): Flow<Message> = filterNotNull().map { message ->
        isLoading.value = true
        message
    }
}
