/*
 * Shows or hides the groups-in-common section from a Boolean argument, switching its separator,
 * title and list together.
 */
package se.elvivel.android.ui.common.userprofile

import se.mitarix.utils.setVisibleOrGone

private class CommonGroupsVisibilityHandler(
    private val activity: UserProfileActivity
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        val show = p1 as Boolean
        with(activity.viewBinding) {
            separator.setVisibleOrGone(show)
            titleGroupsInCommon.setVisibleOrGone(show)
            commonGroupsRecycleView.setVisibleOrGone(show)
        }
    }
}
