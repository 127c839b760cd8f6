/*
 * Permission callback for a long click on one contact: the long click reaches the view model only
 * when permission is granted.
 */
package se.elvivel.android.ui.contacts

import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.permission.PermissionRequestListener

class ContactsActivityLongClickListener(
    val activity: ContactsActivity,
    val contact: Contact,
) : PermissionRequestListener {
    override fun onGranted() {
        val viewModel = activity.viewModel
        viewModel.onContactLongClick(contact)
    }

    /**
     * Either kind of denial ignores the long click.
     */
    override fun onDenied() {
    }

    override fun onPermanentlyDenied() {
    }
}
