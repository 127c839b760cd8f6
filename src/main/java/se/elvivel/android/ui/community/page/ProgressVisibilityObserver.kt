/*
 * Shows or hides the progress wrapper view according to the boolean emitted by the view model.
 */
package se.elvivel.android.ui.community.page

import androidx.core.view.isVisible

internal class ProgressVisibilityObserver(val activity: CommunityPageActivity) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        activity.viewBinding.progressWrapper.isVisible = visible
    }
}
