/*
 * Forwards the leave dialog's sound notification button to onSoundNotificationClick on the
 * activity's view model.
 */
package se.elvivel.android.ui.common.userprofile

class SoundNotificationAction(
    private val activity: UserProfileActivity
) : () -> Unit {

    override fun invoke() {
        val viewModel = activity.viewModel
        viewModel.onSoundNotificationClick()
    }
}
