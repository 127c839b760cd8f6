/*
 * Holds the picker's options and turns user actions into one-shot events that PickVideoFragment
 * observes. Gallery and camera requests carry the options back to the fragment. A result Uri or an
 * error string is posted for the fragment to act on.
 */
package se.elvivel.android.ui.common.pickvideo

import android.net.Uri
import androidx.lifecycle.ViewModel
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.common.pickvideo.PickVideoFragment.PickVideoOptions

class PickVideoViewModel(
  private val resourceProvider: ResourceProvider,
  private val exceptionReporter: ExceptionReporter
) : ViewModel() {

  /**
   * Must be assigned before postGallery or postCamera; otherwise reading it throws
   * UninitializedPropertyAccessException.
   */
  lateinit var pickVideoOptions: PickVideoOptions

  val videoUriEvent = MutableEventLiveData<Uri>()
  val errorEvent = MutableEventLiveData<String>()

  val galleryRequest = MutableEventLiveData<PickVideoOptions>()
  val cameraRequest = MutableEventLiveData<PickVideoOptions>()

  fun onError(reason: String) {
    // The user sees the localized load-error text plus the raw reason on a new line, while the
    // reporter receives the reason wrapped in a RuntimeException.
    errorEvent.postEvent(resourceProvider.getString(R.string.partner_file_load_error) + "\n" + reason)
    exceptionReporter.reportThrowable(RuntimeException("PickVideo.FailToLoadImage: $reason"))
  }

  fun postResult(videoUri: Uri) {
    videoUriEvent.postEvent(videoUri)
  }

  fun postGallery() {
    galleryRequest.postEvent(pickVideoOptions)
  }

  fun postCamera() {
    cameraRequest.postEvent(pickVideoOptions)
  }
}
