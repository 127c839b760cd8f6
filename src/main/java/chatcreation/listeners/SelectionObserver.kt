/*
 * Observes a contact list and either shows it in the selection screen or returns it to the caller,
 * depending on the kind given at construction.
 */
package chatcreation.listeners

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.ui.chatcreation.userselection.ContactsSelectionActivity
import se.elvivel.android.ui.chatcreation.userselection.SelectionData

class SelectionObserver(private val activity: ContactsSelectionActivity, private val kind: Int) :
    Observer<List<Contact>> {
    override fun onChanged(list: List<Contact>) {
        // A kind of 0 feeds the adapter; any other value ends the screen.
        when (kind) {
            // Show the contacts in the selection list
            0 -> activity.contactsAdapter.differ.submitList(list)

            // Hand the selected contacts back to the caller
            else -> {
                val data = Intent()
                data.putExtra("selection_result", SelectionData(list, false))
                // The result must be set before finish, or the caller would not get the selection.
                activity.setResult(Activity.RESULT_OK, data)
                activity.finish()
            }
        }
    }
}
