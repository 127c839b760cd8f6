/*
 * Unpacks an observed ChatChannelData and opens the channel chat for its chatId and channelData on
 * the activity.
 */
package se.elvivel.android.ui.main

import se.elvivel.android.ui.inbox.InboxViewModel

class MainActivitySubscribeLiveDataInlined8(private val activity: MainActivity) : (t: Any) -> Unit {
    override fun invoke(value: Any) {
        val t = value as InboxViewModel.ChatChannelData
        activity.openChannelChat(t.chatId, t.channelData)
    }
}
