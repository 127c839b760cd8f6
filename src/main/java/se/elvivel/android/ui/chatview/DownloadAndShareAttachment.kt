/*
 * Returns a callback that posts a share event with a downloaded file's path and the message text.
 * Broadcast chats get an announcement link appended, and a Uri without a path does nothing.
 */
package se.elvivel.android.ui.chatview

import android.net.Uri
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.domain.message.Message

internal fun MessageActionViewModel.downloadAndShareAttachment(message: Message): (Uri) -> Unit = { uri ->
    uri.path?.let { path ->
        val chat = chatRepository.getChat(message.chatId)
        viewModelScope.launch {
            val msg: String? = when {
                chat == null -> message.text
                // With null text, the shared text is a space followed by the link.
                chat.isBroadcast -> "${message.text ?: ""} ${getAnnouncementLink(message)}"
                else -> message.text
            }
            shareEvent.postEvent(MessageActionViewModel.ShareData(path, msg))
        }
    }
}
