/*
 * Loads one message and its sender by id, turns them into events for the read-mode screen, and
 * keeps a saved font size that can be stepped up or down. init runs in viewModelScope, so loading
 * stops when the view model is cleared. Each user is posted to exactly one of the two avatar
 * streams, depending on hasImage.
 */
package se.elvivel.android.ui.chatview.readmode

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.mitarix.utils.AppSP
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.user.User
import se.elvivel.android.repository.Repository

class ReadModeViewModel(
  private val repository: Repository,
  private val appSettings: AppSP
) : ViewModel() {

  val title = MutableEventLiveData<String>()
  val imageAvatarUser = MutableEventLiveData<User>()
  val lettersAvatarUser = MutableEventLiveData<User>()
  val userName = MutableEventLiveData<String>()
  val fontSize = MutableEventLiveData<Float>()
  val time = MutableEventLiveData<SupertextTime>()

  fun init(messageId: Long) {
    viewModelScope.launch {
      // When getMessage yields null, no size, user or time is posted, and the title shows the
      // not-found text instead.
      repository.getMessage(messageId)?.run {
        val fontSizeInt = appSettings.getInt(DEFAULT_FONTSIZE, READMODE_FONTSIZE)
        fontSize.postEvent(fontSizeInt.toFloat())

        title.postEvent(text.orEmpty())
        // If the chat user is not found, no avatar or name event is posted, but the time still is.
        repository.getChatUser(userId, chatId)?.run {
          if (hasImage()) {
            imageAvatarUser.postEvent(this)
          } else {
            lettersAvatarUser.postEvent(this)
          }
          userName.postEvent(chatNickname)
        }
        time.postEvent(receivedAt)

      } ?: title.postEvent("Message not found")
    }
  }

  /**
   * Steps are 2 in either direction, e.g. 34 becomes 36 and is then held at 35.
   */
  fun addFont() = editFontSize(+2)

  fun removeFont() = editFontSize(-2)

  // Stores the changed font size, kept between 8 and 35, and publishes it
  private fun editFontSize(change: Int) {
    // Example: a size of 8 with removeFont gives 6, which coerceIn raises back to 8.
    val newSize = (appSettings.getInt(DEFAULT_FONTSIZE, READMODE_FONTSIZE) + change).coerceIn(8, 35)
    appSettings.putInt(newSize, READMODE_FONTSIZE)
    fontSize.postEvent(newSize.toFloat())
  }

  companion object {
    /**
     * Shared intent key: ReadModeActivity.start writes it and onCreate reads it.
     */
    const val ARG_MESSAGEID = "message_id"
    private const val READMODE_FONTSIZE = "READ_MODE_FONT"
    private const val DEFAULT_FONTSIZE = 16
  }
}
