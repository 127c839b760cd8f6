/*
 * Handles share page buttons by action code: 0 finishes the hosting activity; any other code posts
 * the view model's share URL as a toast message, and does nothing if it is null.
 */
package se.elvivel.android.ui.competition

import android.view.View
import se.mitarix.utils.livedata.postEvent

class ShareContributionClickListener(
    private val fragment: ShareContributionFragment,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(currentView: View) {
        // action tells which button of the fragment this listener serves
        when (action) {
            0 -> fragment.activity?.finish()
            else -> {
                fragment.viewModel.shareUrl?.run {
                    fragment.viewModel.toastMessage.postEvent(this)
                }
            }
        }
    }
}
