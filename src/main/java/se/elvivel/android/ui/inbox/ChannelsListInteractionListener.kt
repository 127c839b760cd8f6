/*
 * A single callback that reports which chat header was selected.
 */
package se.elvivel.android.ui.inbox

import se.elvivel.android.domain.chatheader.ChatHeader

interface ChannelsListInteractionListener {

    fun onChatSelected(chatHeader: ChatHeader)
}
