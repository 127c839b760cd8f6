/*
 * Applies a new admin-invite value to its toggle, hides the toggle's progress indicator and makes
 * the toggle usable again.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

internal class AdminGroupInviteToggleValueObserver(
    private val activity: GroupSettingsActivity,
) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        activity.viewBinding.adminGroupInvitePreferenceToggle.apply {
            setValue(isChecked)
            setProgressVisible(false)
            enabled = true
            setSwitchState(true)
        }
    }
}
