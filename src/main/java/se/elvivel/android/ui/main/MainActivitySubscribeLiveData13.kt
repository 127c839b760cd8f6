/*
 * Unpacks an observed ChatChannelData into its chatId and channelData and hands both to the
 * activity's openChannelChat.
 */
package se.elvivel.android.ui.main

import se.elvivel.android.ui.inbox.InboxViewModel

internal class MainActivitySubscribeLiveData13(private val activity: MainActivity) : (t: Any) -> Unit {
    override fun invoke(value: Any) {
        val t = value as InboxViewModel.ChatChannelData
        activity.openChannelChat(t.chatId, t.channelData)
    }
}
