/*
 * An action that publishes an outgoing SMS to the contact's raw phone number, with the invite text
 * taken from resources. Throws if the contact has no phone number.
 */
package se.elvivel.android.ui.chatcreation

import se.elvivel.android.R
import se.elvivel.android.domain.contact.Contact

internal class ProcessRequestResultSmsFallback(
    private val viewModel: ChatCreationViewModel,
    private val contact: Contact
) : () -> Unit {
    override fun invoke() {
        viewModel.outgoingSms.value = ChatCreationViewModel.OutgoingSMS(
                contact.phoneNumber?.rawPhoneNumber!!,
                viewModel.resourceProvider.getString(R.string.invite_to_supertext)
            )
    }
}
