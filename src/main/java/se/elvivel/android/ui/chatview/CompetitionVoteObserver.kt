/*
 * Shows the competition vote panel when a state is emitted and hides it with GONE on null.
 */
package se.elvivel.android.ui.chatview

import android.view.View
import se.elvivel.android.util.views.CompetitionVoteLayout

internal class CompetitionVoteObserver(private val activity: ChatViewActivity):(CompetitionVoteLayout.UiStates?)->Unit{
    override fun invoke(it: CompetitionVoteLayout.UiStates?) {
        activity.viewBinding.competitionVote.visibility = if (it != null) View.VISIBLE else View.GONE
        // State is applied only when present, so on null the hidden view keeps its last state.
        if (it != null) {
            activity.viewBinding.competitionVote.setState(it)
        }
    }
}
