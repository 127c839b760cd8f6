/*
 * Sets the iconRes flag that decides whether the add-contact icon shows for the selected user.
 */
package se.elvivel.android.ui.common.userprofile

import se.elvivel.librarycurrentuser.PhoneNumber

class UpdateAddContactActionCoroutine(
    private val viewModel: UserProfileViewModel,
    private val addContact: Boolean,
) {
    suspend operator fun invoke(
    ) {
        val iconLiveData = viewModel.iconRes
        // Phone-only users and users with a last-seen value never get the icon. When addContact is
        // false, the icon is always on.
        if (viewModel.selectedUser.isPhoneOnlyUser() || viewModel.selectedUser.hasLastSeen()) {
            iconLiveData.value = false
        } else if (!addContact) {
            iconLiveData.value = true
        } else {
            // An implausible number turns the icon off before any lookup. Otherwise the icon shows
            // only when no saved contact matches the number.
            if (!PhoneNumber.isPlausible(viewModel.selectedUser.phoneNumber)) {
                iconLiveData.value = false
                return
            }

            val contact = viewModel.supertextContactsManager.getContactByPhoneNumber(viewModel.selectedUser.phoneNumber!!)
            iconLiveData.value = contact == null
        }
    }
}
