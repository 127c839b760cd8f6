/*
 * Starts the competition channel info screen for the emitted channel and competition ids.
 */
package se.elvivel.android.ui.chatview

import android.content.Intent
import se.elvivel.android.ui.competition.CompetitionChannelInfoPageActivity

class OpenCompetitionPageObserver(private val activity: ChatViewActivity) :
    (ChatViewModel.OpenCompetitionChannelPage) -> Unit {
    override fun invoke(value: ChatViewModel.OpenCompetitionChannelPage) {
        val intent = Intent(activity, CompetitionChannelInfoPageActivity::class.java)
        // The extras use plain string keys, so the receiving screen must read exactly these keys.
        intent.putExtra("channel_id", value.channelID)
        intent.putExtra("competition_id", value.competitionID)
        activity.startActivity(intent)
    }
}
