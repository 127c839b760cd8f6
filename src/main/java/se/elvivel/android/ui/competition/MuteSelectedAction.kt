/*
 * Sends the chosen mute type for the page's channel to the repository; no result is posted.
 */
package se.elvivel.android.ui.competition

import se.elvivel.android.domain.MuteTypeV2

internal class MuteSelectedAction(val model: CompetitionChannelInfoPageViewModel, val muteType: MuteTypeV2) {
    suspend fun run() {
        model.channelsRepository.muteChannel(model.channelId ,muteType)
    }
}
