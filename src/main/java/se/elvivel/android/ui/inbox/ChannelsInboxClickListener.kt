/*
 * Routes a menu click to the fragment's view model. Action 0 posts a unit event on menuEvent, and
 * any other action value calls onMenuButtonClicked instead.
 */
package se.elvivel.android.ui.inbox

import android.view.View
import se.mitarix.utils.livedata.postUnitEvent

private const val CLICK_ACTION_ON_MENU_EVENT_BUTTON = 0

class ChannelsInboxClickListener(
    private val fragment: ChannelsInboxListFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            CLICK_ACTION_ON_MENU_EVENT_BUTTON -> fragment.viewModel.menuEvent.postUnitEvent()
            else -> fragment.viewModel.onMenuButtonClicked()
        }
    }
}
