/*
 * Gets a dynamic link for the joined channel and shares its linkWithExplanation, if one returns.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.postEvent

internal suspend fun ChatViewModel.onShareLinkClick() {
    firebaseDynamicLinkHandler.getDynamicFirebaseLinkChannel(channelJoin?.channel!!)?.let {
        shareEvent.postEvent(it.linkWithExplanation)
    }
}
