/*
 * Shows or hides the activity's loading view to match the Boolean it receives.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.setVisibleOrGone

internal class ProgressVisibilityAction(
    private val activity: ChatViewActivity,
) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        activity.viewBinding.loading.setVisibleOrGone(visible)
    }
}
