/*
 * Opens the add-contact screen for a phonebook request by filling an empty Intent through
 * fillAddContactIntent and starting it from the chat activity.
 */
package se.elvivel.android.ui.chatview

import android.content.Intent

import se.elvivel.android.ui.chatcreation.AddInPhonebookRequest
import se.elvivel.android.util.extensions.fillAddContactIntent

class AddToPhonebookObserver(private val activity: ChatViewActivity) : (AddInPhonebookRequest) -> Unit {
    override fun invoke(data: AddInPhonebookRequest) {
        Intent().apply {
            fillAddContactIntent(data)
            activity.startActivity(this)
        }
    }
}
