/*
 * Holds the state of the story-creation screen. Picked gallery items or shared attachments become
 * a list of photo and video pages, which is posted through stories and, when there is more than
 * one page, through indicators. The other LiveData fields carry visibility flags and one-shot
 * events for the screen to observe. resetUi and restoreUi switch the controls back and forth, and
 * restoreUi relies on toolActive and on hasMultiplePages, which setStories keeps current.
 */
package se.elvivel.android.ui.stories.create

import android.net.Uri
import android.os.Parcelable

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import kotlinx.parcelize.Parcelize

import se.mitarix.doodle.core.doodle.Doodle
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.domain.attachments.AttachmentType
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.gallerypick.domain.GalleryPickResults
import se.elvivel.android.repository.StickerRepository
import se.elvivel.android.ui.common.AppShareIntents

class CreateStoryViewModel(
    val stickerRepository: StickerRepository, private val supertextPath: SupertextPath
) : ViewModel() {

  val indicators = MutableEventLiveData<List<PageImageIndicatorAdapter.StoryIndicator>>()
  val stories = MutableEventLiveData<List<CreateStoryData>>()

  val showIndicators = MutableLiveData<Boolean>()
  val scrollEnabled = MutableLiveData<Boolean>()
  val videoVisible = MutableLiveData<Boolean>()
  val overlayAlpha = MutableLiveData<Float>()
  val loadStoriesEvent = MutableEventUnitLiveData()

  val finishEvent = MutableEventUnitLiveData()

  val showMainMenuEvent = MutableEventUnitLiveData()

  val textToolVisible = MutableLiveData<Boolean>()
  val linkToolVisible = MutableLiveData<Boolean>()

  val textKeyboardVisible = MutableLiveData<Boolean>()
  val linkKeyboardVisible = MutableLiveData<Boolean>()
  val undoButtonVisible = MutableLiveData<Boolean>()
  val sendButtonVisible = MutableLiveData<Boolean>()
  val controlVisible = MutableLiveData<Boolean>()
  val muteCheckBoxVisible = MutableLiveData<Boolean>()
  val cancelEvent = MutableEventUnitLiveData()
  val doneEvent = MutableEventUnitLiveData()

  // Vars
  var toolActive = false
  /**
   * Set to true whenever a placeholder page replaces an empty pick or share; nothing in this class
   * sets it back to false.
   */
  var emptyPlaceholder = false
  /**
   * Rewritten by every setStories call; restoreUi reads it to decide whether the page indicators
   * reappear.
   */
  var hasMultiplePages = true

  fun onPickResults(pickResults: List<GalleryPickResults.PickResult>) {
    val newStories =
        pickResults.mapIndexed { index, pickResult ->
          val uri = pickResult.uri ?: return@mapIndexed null
          // A result whose index field equals 4 becomes a video page; any other result is handled
          // as a photo.
          if (pickResult.index == 4) {
            CreateStoryData.VideoStory(index.toLong(), uri)
          } else {
            // A photo is dropped when createStoryInitUri yields null.
            supertextPath.createStoryInitUri(uri)?.let { CreateStoryData.PhotoStory(index.toLong(), it) }
          }
        }.filterNotNull()

    val data =
        when {
          newStories.isNotEmpty() -> newStories

          else -> {
            // Nothing usable was picked: show a single placeholder page.
            emptyPlaceholder = true
            // The placeholder has id 0 and no background, so setStories sees a single page and
            // hides the indicators.
            listOf(
                CreateStoryData.PhotoStory(0, null))
          }
        }

    setStories(data)
  }

  /**
   * Shared images and videos become the pages, in the order they were shared; anything else is
   * skipped.
   */
  fun setupStoriesFromShare(toShare: AppShareIntents) {
    val newStories = toShare.attachments.mapIndexedNotNull { index, attachment ->
      val uri = attachment.file?.resolveUri(supertextPath) ?: return@mapIndexedNotNull null
      when (attachment.type) {
        AttachmentType.VIDEO -> CreateStoryData.VideoStory(index.toLong(), uri)
        AttachmentType.IMAGE -> supertextPath.createStoryInitUri(uri)?.let { CreateStoryData.PhotoStory(index.toLong(), it) }
        else -> null
      }
    }
    if (newStories.isEmpty()) {
      emptyPlaceholder = true
      setStories(listOf(CreateStoryData.PhotoStory(0, null)))
    } else {
      setStories(newStories)
    }
  }

  fun resetUi() {
    textToolVisible.value = true
    textKeyboardVisible.value = true
    undoButtonVisible.value = false
    videoVisible.value = false
    showIndicators.value = false
    sendButtonVisible.value = false
  }

  fun restoreUi() {
    undoButtonVisible.value = toolActive
    showIndicators.value = hasMultiplePages
    sendButtonVisible.value = true
    showMainMenuEvent.postUnitEvent()
    // This also disables paging, shows the video and sets the overlay alpha to 1.
    setProgressVisible(true)
  }

  fun setStories(newStories: List<CreateStoryData>) {
    stories.postEvent(newStories)

    if (newStories.size > 1) {
      hasMultiplePages = true
      // Assigning value must happen on the main thread, so setStories and the methods calling it
      // must run there.
      showIndicators.value = true
      val mapped =
          newStories.map {
            // Every indicator starts with its flag set to false.
            when (it) {
              is CreateStoryData.PhotoStory -> PageImageIndicatorAdapter.StoryIndicator.ImageIndicator(it.uriBackground, false)
              is CreateStoryData.VideoStory -> PageImageIndicatorAdapter.StoryIndicator.VideoIndicator(it.videoUri, false)
            }
          }
      indicators.postEvent(mapped)
    } else {
      hasMultiplePages = false
      showIndicators.value = false
    }
  }

  /**
   * True locks paging, shows the video and makes the overlay opaque; false unlocks paging, hides
   * the video and makes the overlay transparent.
   */
  fun setProgressVisible(visible: Boolean) {
    scrollEnabled.value = !visible
    videoVisible.value = visible
    overlayAlpha.value = if (visible) 1f else 0f
  }

  /**
   * Implemented by page fragments such as CreateVideoStoryPageFragment to build the payload sent
   * for their page.
   */
  interface StoryCreator {
    fun createStory(): SendStoryData
  }

  /**
   * uri gives the main media of either subtype, so callers can read it without matching on the
   * concrete class.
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
        val metaDataStories: List<Doodle.MetaDataStory>,
    ) : SendStoryData(imageUri)
  }
}
