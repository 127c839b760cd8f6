/*
 * Turns an add-to-phonebook request from the contacts screen into an intent and starts it from the
 * activity.
 */
package se.elvivel.android.ui.contacts

import android.content.Intent
import se.elvivel.android.ui.chatcreation.AddInPhonebookRequest
import se.elvivel.android.util.extensions.fillAddContactIntent

class AddInPhonebookObserver(
    val activity: ContactsActivity,
) : (AddInPhonebookRequest) -> Unit {
    override fun invoke(request: AddInPhonebookRequest) {
        val intent = Intent()
        // The intent starts blank, so everything it carries comes from fillAddContactIntent.
        intent.fillAddContactIntent(request)
        activity.startActivity(intent)
    }
}
