/*
 * A bottom-sheet list of contact actions that, when an entry is picked, reads the phone number and
 * Contact from its arguments and forwards the matching action to a listener. The listener is
 * resolved in onViewCreated, so selections must arrive only after the view exists.
 */
package se.elvivel.android.ui.contacts

import android.os.Bundle
import android.view.View
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.bottomdialog.BottomDialogListFragment

class ContactLongClickBottomDialog : BottomDialogListFragment() {

    lateinit var linkClickListener: ContactLongClickListener

    override fun onItemSelected(bottomDialogItem: BottomDialogItem) {
        super.onItemSelected(bottomDialogItem)

        // Both "phone_number" and "contact" must be present in the arguments, or these casts
        // throw.
        val phoneNumber = requireArguments().getSerializable("phone_number") as String
        val contact = requireArguments().getSerializable("contact") as Contact

        // Item ids are option codes, so id 3 resolves to BLOCK_CONTACT; an unknown id throws here.
        when(ContactLongClickBottomDialogOption.byCode[bottomDialogItem.itemId]!!) {
            ContactLongClickBottomDialogOption.RENAME_CONTACT -> linkClickListener.renameContact(phoneNumber)
            ContactLongClickBottomDialogOption.ADD_IN_PHONEBOOK_CONTACT -> linkClickListener.addToPhonebook(phoneNumber, contact.nicknameOrFallback )
            ContactLongClickBottomDialogOption.BLOCK_CONTACT -> linkClickListener.blockContact(contact)
            ContactLongClickBottomDialogOption.UNBLOCK_CONTACT -> linkClickListener.unblockContact(contact)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The hosting fragment, or else the activity, handles the selected actions
        linkClickListener = (parentFragment ?: activity) as ContactLongClickListener
    }
    companion object {
        const val DEFAULT_VALUE = 0
    }
}
