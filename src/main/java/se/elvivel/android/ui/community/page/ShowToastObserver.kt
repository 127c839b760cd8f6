/*
 * Shows a toast with the text of the string resource id emitted by the view model.
 */
package se.elvivel.android.ui.community.page

import se.mitarix.utils.showToastResId

class ShowToastObserver(private val activity: CommunityPageActivity) : (Int) -> Unit {
    override fun invoke(resId: Int) {
        activity.showToastResId(resId)
    }
}
