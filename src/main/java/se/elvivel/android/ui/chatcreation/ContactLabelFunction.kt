/*
 * Labels a contact as its normalized nickname or fallback, followed by its clean number in
 * parentheses.
 */
package se.elvivel.android.ui.chatcreation

import se.elvivel.android.domain.contact.Contact

class ContactLabelFunction(
    private val viewModel: ChatCreationViewModel
) : (Contact) -> CharSequence {
    override fun invoke(contact: Contact): CharSequence {
        // Contacts without a phone number throw here.
        return ChatCreationViewModel.normalizeInput(contact.nicknameOrFallback) + "(" + contact.phoneNumber!!.cleanPhoneNumber + ")"
    }
}
