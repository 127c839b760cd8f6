/*
 * Forwards the leave dialog's delete button to onLeaveOneToOneClick on the activity's view model.
 */
package se.elvivel.android.ui.common.userprofile

class DeleteLeaveAction(
    private val activity: UserProfileActivity
) : () -> Unit {

    override fun invoke() {
        val viewModel = activity.viewModel
        viewModel.onLeaveOneToOneClick()
    }
}
