/*
 * Callbacks through which the channel list reports new-channel taps and chat-header clicks and
 * long-clicks.
 */
package se.elvivel.android.ui.inbox

import se.elvivel.android.domain.chatheader.ChatHeader

interface ChannelsListFragmentListener {

    fun onNewChannelClicked()

    fun onChatHeaderLongClicked(chatHeader: ChatHeader)

    fun onChatHeaderClicked(chatHeader: ChatHeader)
}
