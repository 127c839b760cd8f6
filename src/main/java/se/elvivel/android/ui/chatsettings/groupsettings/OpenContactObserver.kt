/*
 * Opens the system contact view for the received contact id, which must be a Long.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract

class OpenContactObserver(
    private val activity: GroupSettingsActivity
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        val contactId = p1 as Long
        val intent = Intent(Intent.ACTION_VIEW).apply {
            // The id is appended as a path segment to the contacts content URI, so id 42 gives
            // CONTENT_URI/42.
            data = Uri.withAppendedPath(
                ContactsContract.Contacts.CONTENT_URI, contactId.toString()
            )
        }
        activity.startActivity(intent)
    }
}
