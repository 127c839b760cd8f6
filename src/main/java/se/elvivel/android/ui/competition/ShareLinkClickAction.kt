/*
 * Builds a share link for the loaded channel. A null link posts the failure event. Otherwise it
 * reports the bare link for the channel id, then posts the text with the explanation.
 */
package se.elvivel.android.ui.competition

import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent

internal class ShareLinkClickAction(private val model: CompetitionChannelInfoPageViewModel) {
    suspend fun run() {
        val link = model.firebaseDynamicLinkHandler
            .getDynamicFirebaseLinkChannel(model.channel)
        if (link == null) {
            model.shareLinkFailedEvent.postUnitEvent()
        } else {
            model.firebaseDynamicLinkHandler.reportInviteUrlCreated(model.channel.channelId, link.onlyLink)
            model.shareLinkEvent.postEvent(link.linkWithExplanation)
        }
    }
}
