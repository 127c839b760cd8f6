/*
 * Shows or hides the join-community button according to the boolean emitted by the view model.
 */
package se.elvivel.android.ui.community.page

import androidx.core.view.isVisible

internal class JoinButtonVisibilityObserver(val activity: CommunityPageActivity) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        activity.viewBinding.joinCommunityButton.isVisible = visible
    }
}
