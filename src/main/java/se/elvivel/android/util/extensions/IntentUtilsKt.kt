/*
 * Turns an intent into a contacts insert request with the contact content type: the phone number
 * is always added, and the name only when it isn't null.
 */
package se.elvivel.android.util.extensions

import android.content.Intent
import android.provider.ContactsContract
import se.elvivel.android.ui.chatcreation.AddInPhonebookRequest

fun Intent.fillAddContactIntent(addInPhonebookRequest: AddInPhonebookRequest) {
    action = ContactsContract.Intents.Insert.ACTION
    type = ContactsContract.Contacts.CONTENT_TYPE
    addInPhonebookRequest.name?.let {
        this.putExtra(ContactsContract.Intents.Insert.NAME, it)
    }
    this.putExtra(
        ContactsContract.Intents.Insert.PHONE,
        addInPhonebookRequest.phoneNumber
    )
}
