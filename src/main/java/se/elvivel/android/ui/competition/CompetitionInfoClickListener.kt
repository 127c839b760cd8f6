/*
 * Routes a click on a channel info page button by action code: 0 posts a leave request, 1 shows
 * the mute dialog, and any other code hands the activity to the view model.
 */
package se.elvivel.android.ui.competition

import android.view.View
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.ui.common.showMuteDialog

class CompetitionInfoClickListener(
    private val activity: CompetitionChannelInfoPageActivity,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        // action tells which button of the activity this listener serves
        when (action) {
            0 ->
                activity.viewModel.leaveRequested.postUnitEvent()
            1 ->
                activity.showMuteDialog()
            else ->
                activity.viewModel.onButtonClicked(activity)
        }
    }
}
