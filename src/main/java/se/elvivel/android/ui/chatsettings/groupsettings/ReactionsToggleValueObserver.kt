/*
 * Applies a new reactions value to its toggle, hides the toggle's progress indicator and makes the
 * toggle usable again.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

internal class ReactionsToggleValueObserver(
    private val activity: GroupSettingsActivity,
) : (Boolean) -> Unit {
    override fun invoke(isEnabled: Boolean) {
        activity.viewBinding.reactionsPreferenceToggle.apply {
            setValue(isEnabled)
            setProgressVisible(false)
            enabled = true
            setSwitchState(true)
        }
    }
}
