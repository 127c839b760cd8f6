package se.elvivel.android.ui.chatview

import android.content.Intent
import se.elvivel.android.ui.competition.CompetitionChannelInfoPageActivity

class OpenCompetitionPageObserver(private val activity: ChatViewActivity) :
    (ChatViewModel.OpenCompetitionChannelPage) -> Unit {
    override fun invoke(value: ChatViewModel.OpenCompetitionChannelPage) {
        val channelId = value.channelID
        val competitionId = value.competitionID
        val intent = Intent(activity, CompetitionChannelInfoPageActivity::class.java)
        // These extra keys must match what the info page reads; both ids are passed exactly as
        // received.
        intent.putExtra("channel_id", channelId)
        intent.putExtra("competition_id", competitionId)
        activity.startActivity(intent)
    }
}
