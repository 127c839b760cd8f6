/*
 * Calls the view model's onUnblockUser and gives it an UnblockUserAction for the same user as the
 * callback it may run.
 */
package se.elvivel.android.ui.common.userprofile

import se.elvivel.android.domain.user.User

private class UnblockUserHandler(
    private val activity: UserProfileActivity,
    private val user: User
) : () -> Unit {

    override fun invoke() {
        val viewModel = activity.viewModel
        viewModel.onUnblockUser(UnblockUserAction(activity, user))
    }
}
