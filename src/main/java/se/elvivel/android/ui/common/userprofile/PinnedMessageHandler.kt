/*
 * Shows or hides the pinned message view by data.show and, on each call, replaces its click
 * listener with one bound to the latest data.
 */
package se.elvivel.android.ui.common.userprofile

import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.ui.chatsettings.groupsettings.GroupSettingsViewModel

private class PinnedMessageHandler(
    private val activity: UserProfileActivity
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        val data = p1 as GroupSettingsViewModel.PinMessageData
        activity.viewBinding.pinnedMessage.setVisibleOrGone(data.show)
        activity.viewBinding.pinnedMessage.setOnClickListener(PinnedMessageClickListener(0, activity, data))
    }
}
