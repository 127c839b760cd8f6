/*
 * Forwards a help settings row click as an empty event on the fragment's view model, choosing the
 * first, second or third event for index 0 to 2 and the fourth for any other index.
 */
package settings.help.listeners

import android.view.View
import se.mitarix.utils.livedata.postEmptyEvent
import se.elvivel.android.ui.appsettings.help.HelpAppSettingsFragment

internal class HelpSettingsClickListener(
    private val fragment: HelpAppSettingsFragment,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (index) {
            0 -> postEmptyEvent(fragment.viewModel.firstItemClickedEvent)
            1 -> postEmptyEvent(fragment.viewModel.secondItemClickedEvent)
            2 -> postEmptyEvent(fragment.viewModel.thirdItemClickedEvent)
            else -> postEmptyEvent(fragment.viewModel.fourthItemClickedEvent)
        }
    }
}
