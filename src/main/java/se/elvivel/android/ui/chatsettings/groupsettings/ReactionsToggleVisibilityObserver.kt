package se.elvivel.android.ui.chatsettings.groupsettings

import se.mitarix.utils.setVisibleOrGone

internal class ReactionsToggleVisibilityObserver(
    private val activity: GroupSettingsActivity,
) : (Boolean) -> Unit {
    override fun invoke(show: Boolean) {
        // Only visibility changes here; ReactionsToggleValueObserver sets the reactions value.
        activity.viewBinding.reactionsPreferenceToggle.setVisibleOrGone(show)
    }
}
