package se.elvivel.android.ui.stories.create

import android.net.Uri
import android.os.Parcelable

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import kotlinx.parcelize.Parcelize

import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.gallerypick.domain.GalleryPickResults
import se.elvivel.android.repository.StickerRepository

class CreateStoryViewModel(
    private val stickerRepository: StickerRepository, private val supertextPath: SupertextPath
) : ViewModel() {

  val indicators = MutableEventLiveData<List<PageImageIndicatorAdapter.StoryIndicator>>()
  val stories = MutableEventLiveData<List<CreateStoryData>>()

  val showIndicators = MutableLiveData<Boolean>()
  val scrollEnabled = MutableLiveData<Boolean>()
  val videoVisible = MutableLiveData<Boolean>()
  val overlayAlpha = MutableLiveData<Float>()
  val loadStoriesEvent = MutableEventUnitLiveData()

  val finishEvent = MutableEventUnitLiveData()

  val sendEvent = MutableEventUnitLiveData()

  val loading = MutableLiveData<Boolean>()
  val retryEvent = MutableLiveData<Boolean>()

  val busy = MutableLiveData<Boolean>()
  val progressVisible = MutableLiveData<Boolean>()
  val soundButtonEnabled = MutableLiveData<Boolean>()
  val sendButtonVisible = MutableLiveData<Boolean>()
  val errorMessage = MutableLiveData<String>()
  val titleText = MutableLiveData<String>()
  val cancelEvent = MutableEventUnitLiveData()
  val doneEvent = MutableEventUnitLiveData()

  // Vars
  var soundOn = false
  private var emptyPlaceholder = false
  private var hasMultiplePages = true

  fun onPickResults(pickResults: List<GalleryPickResults.PickResult>) {
    // Story ids come from the position in the pick list, not from pickResult.index.
    val newStories =
        pickResults.mapIndexed { index, pickResult ->
          val uri = pickResult.uri
          if (pickResult.index == 4) {
            CreateStoryData.VideoStory(index.toLong(), uri)
          } else {
            // A photo whose createStoryInitUri returns null is dropped, which can leave gaps in
            // the ids. For example, with picks 0, 1 and 2 where 1 fails, the ids are 0 and 2.
            supertextPath.createStoryInitUri(uri)?.let { CreateStoryData.PhotoStory(index.toLong(), it) }
          }
        }.filterNotNull()

    val data =
        when {
          newStories.isNotEmpty() -> newStories

          else -> {
            // Nothing usable was picked: show a single placeholder page.
            emptyPlaceholder = true
            listOf(
                CreateStoryData.PhotoStory(0, null))
          }
        }

    setStories(data)
  }

  fun resetUi() {
    loading.value = true
    busy.value = true
    soundButtonEnabled.value = false
    videoVisible.value = false
    showIndicators.value = false
    sendButtonVisible.value = false
  }

  /**
   * Restores the controls that resetUi hid. The indicators follow the page count from the last
   * setStories call.
   */
  fun onSendStarted() {
    soundButtonEnabled.value = soundOn
    showIndicators.value = hasMultiplePages
    sendButtonVisible.value = true
    sendEvent.postUnitEvent()
    setProgressVisible(true)
  }

  fun setStories(newStories: List<CreateStoryData>) {
    // Must run on the main thread, because showIndicators below is set through value rather than
    // posted.
    stories.postEvent(newStories)

    // Indicators exist only for more than one page. A single page hides them and posts no
    // indicator list.
    if (newStories.size > 1) {
      hasMultiplePages = true
      showIndicators.value = true
      val mapped =
          newStories.map {
            when (it) {
              is CreateStoryData.PhotoStory -> PageImageIndicatorAdapter.StoryIndicator.ImageIndicator(false, it.uri)
              is CreateStoryData.VideoStory -> PageImageIndicatorAdapter.StoryIndicator.VideoIndicator(false, it.uri)
            }
          }
      indicators.postEvent(mapped)
    } else {
      hasMultiplePages = false
      showIndicators.value = false
    }
  }

  /**
   * While progress shows, paging is locked and the overlay is fully opaque (alpha 1). Otherwise it
   * is transparent (alpha 0).
   */
  fun setProgressVisible(visible: Boolean) {
    scrollEnabled.value = !visible
    videoVisible.value = visible
    overlayAlpha.value = if (visible) 1f else 0f
  }

  interface StoryCreator {
    fun createStory(): SendStoryData
  }

  /**
   * The shared uri lets callers read the media location without checking the subtype.
   */
  sealed class SendStoryData(val uri: Uri) : Parcelable {

    @Parcelize
    data class VideoStory(
        val videoUri: Uri,
        val mute: Boolean,
    ) : SendStoryData(videoUri)

    @Parcelize
    data class PhotoStory(
        val imageUri: Uri,
        val metaDataStories: List<CreateStoryHandler.MetadataStory>,
    ) : SendStoryData(imageUri)
  }
}
