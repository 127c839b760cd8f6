/*
 * Loads the user for userId as the selected user and refreshes the toolbar from it. It then pushes
 * the user to one of two LiveData fields, chosen by hasImage, and clears the invalid status.
 */
package se.elvivel.android.ui.common.userprofile

class SetUpChannelUserCoroutine(
    private val viewModel: UserProfileViewModel,
    private val userId: Long,
) {
    suspend operator fun invoke(
    ) {
        // Throws if the repository returns no user.
        viewModel.selectedUser = viewModel.repository.getUser(userId)!!
        viewModel.updateToolbarData(null, contact = viewModel.selectedUser)
        if (viewModel.selectedUser.hasImage()) {
            viewModel.phoneNumber.value = viewModel.selectedUser
        } else {
            viewModel.photoUrl.value = viewModel.selectedUser
        }
        viewModel.setInvalidStatus(null)
    }
}
