/*
 * Shares a message's text through mapsLink; for a broadcast chat, the announcement link is
 * appended after a space.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.message.Message

private class TextShareAction(
    private val chat: Chat?,
    private val message: Message,
    private val viewModel: MessageActionViewModel
) {
    suspend operator fun invoke() {
        // A null chat fails the true check, so it gets the plain text.
        if (chat?.isBroadcast != true) {
            viewModel.mapsLink.postEvent(message.text!!)
        } else {
            viewModel.mapsLink.postEvent(MessageActionViewModel.getAnnouncementLink(message, viewModel).let { message.text + " " + it })
        }
    }
}
