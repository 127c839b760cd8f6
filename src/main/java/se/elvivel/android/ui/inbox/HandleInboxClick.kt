/*
 * Routes an inbox click: a header with at least one matching community goes to userDataState, and
 * any other header opens its chat channel.
 */
package se.elvivel.android.ui.inbox

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.domain.chatheader.ChatHeader
import se.elvivel.android.domain.message.Message

private fun InboxViewModel.handleInboxClick(header: ChatHeader) {
    val count = communityRepository.countByExternalId(header.externalId!!)
    // A null count falls through to the channel branch. Both branches require non-null externalId,
    // and the channel branch also needs a non-null topic.
    if (count != null && count >= 1) {
        userDataState.postEvent(header)
    } else {
        val channelClickEvent = channelClickEvent
        channelClickEvent.postEvent(
                InboxViewModel.ChatChannelData(header.chatId, Message.ChannelData(header.topic!!, null))
        )
    }
}
