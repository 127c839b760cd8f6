/*
 * Finds the blocked user matching a contact's phone number and asks the repository to unblock it,
 * reporting problems through toasts.
 */
package se.elvivel.android.ui.chatcreation

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.domain.contact.Contact
import se.elvivel.librarynetwork.api.ResultApi

internal suspend fun unblockUser(
    viewModel: ChatCreationViewModel,
    contact: Contact
) {
    val allBlockedUser = viewModel.blockUserRepository.db.blockedUsersDao().getAll()
    val number = contact.phoneNumber?.rawPhoneNumber
    // The first stored blocked number that is a suffix of the contact's raw number wins. For
    // example, raw "+46701234567" matches stored "701234567". A contact without a phone number
    // gives a null number, which matches nothing.
    val userIdToUnblock = allBlockedUser
        .firstOrNull { number?.endsWith(it.phoneNumber) == true }?.userId

    // This covers both no suffix match and a contact with no phone number.
    if (userIdToUnblock == null) {
        viewModel.toastEvent.postEvent(viewModel.resourceProvider.getString(R.string.can_unblock_sms_based_contact))
        return
    }

    val unblockResult =
        viewModel.blockUserRepository.unblockUser(userIdToUnblock)
    // A network error or a failure counts as failure; any other result selects the contact again
    // and reloads the list.
    if (unblockResult is ResultApi.NetworkError || unblockResult is ResultApi.Failure) {
        viewModel.toastEvent.postEvent(viewModel.resourceProvider.getString(R.string.participant_couldnt_be_unblocked))
    } else {
        viewModel.onContactClicked(contact)
        viewModel.loadContacts()
    }
}
