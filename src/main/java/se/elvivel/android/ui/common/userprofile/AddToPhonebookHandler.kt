/*
 * Receives an AddInPhonebookRequest as an untyped argument, builds an Intent filled from it by
 * fillAddContactIntent, and launches that intent from the profile activity.
 */
package se.elvivel.android.ui.common.userprofile

import android.content.Intent
import se.elvivel.android.ui.chatcreation.AddInPhonebookRequest
import se.elvivel.android.util.extensions.fillAddContactIntent

private class AddToPhonebookHandler(
    private val activity: UserProfileActivity
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        val data = p1 as AddInPhonebookRequest
        val addContactIntent = Intent().apply {
            fillAddContactIntent(data)
        }
        activity.startActivity(addContactIntent)
    }
}
