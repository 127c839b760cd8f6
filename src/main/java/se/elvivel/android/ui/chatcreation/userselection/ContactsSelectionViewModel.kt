/*
 * Keeps the contact-selection state in a ViewModel: the full and selected contact lists as
 * LiveData, plus a plain list of pending contacts that is not observed.
 */
package se.elvivel.android.ui.chatcreation.userselection

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import se.elvivel.android.domain.contact.Contact

class ContactsSelectionViewModel : ViewModel() {
    val contacts = MutableLiveData<List<Contact>>()
    val selectedContacts = MutableLiveData<List<Contact>>()
    val pendingContacts = ArrayList<Contact>()
}
