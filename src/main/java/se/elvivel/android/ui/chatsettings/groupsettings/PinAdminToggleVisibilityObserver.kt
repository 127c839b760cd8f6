/*
 * Shows or hides the pin-admin toggle and changes only its visibility, not its value.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.mitarix.utils.setVisibleOrGone

internal class PinAdminToggleVisibilityObserver(
    private val activity: GroupSettingsActivity,
) : (Boolean) -> Unit {
    override fun invoke(show: Boolean) {
        activity.viewBinding.pinAdminPreferenceToggle.setVisibleOrGone(show)
    }
}
