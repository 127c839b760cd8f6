/*
 * Validates a typed phone number and name, stopping at the first failure with its error message in
 * errorMessage, otherwise adds the contact and then runs the callback.
 */
package se.elvivel.android.ui.chatcreation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import se.elvivel.android.R
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.domain.contact.ContactBuilder
import se.elvivel.librarycurrentuser.PhoneNumber

suspend fun ChatCreationViewModel.addNewContactFromInput(
    phoneNumberInput: String,
    // Initial name provided by user
    name: String,
    addToPhonebook: Boolean,
    callback: (() -> Unit)
) {
    val country = selectedCountry
    // If contact already exists, we don't add again.
    if (hasContactWithPhoneNumber(phoneNumberInput, country)) {
        errorMessage.value = R.string.create_contact_error_message_contact_exists
        return
    }

    // Both checks must pass, and either failing gives the same invalid-input message; this runs
    // after the duplicate check, so an existing number reports "exists" first.
    if (!isAddablePhoneNumber(phoneNumberInput) || !PhoneNumber.isPlausibleDigits(phoneNumberInput)) {
        errorMessage.value = R.string.add_contact_error_input_invalid
        return
    }

    if (name.isBlank()) {
        errorMessage.value = R.string.error_name_empty
        return
    }
    val number = PhoneNumber.create(phoneNumberInput)
    addNewContact(Contact(ContactBuilder(number, name, false)), addToPhonebook)
    // The callback runs only on the success path, after addNewContact has returned, and always on
    // Dispatchers.Main.
    withContext(Dispatchers.Main) { callback.invoke() }
}
