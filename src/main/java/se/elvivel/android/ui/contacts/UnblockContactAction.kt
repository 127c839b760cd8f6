/*
 * When invoked, unblocks the contact it was built with through the activity's view model.
 */
package se.elvivel.android.ui.contacts

import se.elvivel.android.domain.contact.Contact

class UnblockContactAction(
    val activity: ContactsActivity,
    val contact: Contact,
) : () -> Unit {
    override fun invoke() {
        val viewModel = activity.viewModel
        viewModel.unblockUser(contact)
    }
}
