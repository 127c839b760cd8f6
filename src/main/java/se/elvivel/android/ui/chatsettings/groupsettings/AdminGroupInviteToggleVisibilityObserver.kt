package se.elvivel.android.ui.chatsettings.groupsettings

import se.mitarix.utils.setVisibleOrGone

internal class AdminGroupInviteToggleVisibilityObserver(
    private val activity: GroupSettingsActivity,
) : (Boolean) -> Unit {
    override fun invoke(show: Boolean) {
        // Only visibility changes here; AdminGroupInviteToggleValueObserver sets the toggle's
        // value.
        activity.viewBinding.adminGroupInvitePreferenceToggle.setVisibleOrGone(show)
    }
}
