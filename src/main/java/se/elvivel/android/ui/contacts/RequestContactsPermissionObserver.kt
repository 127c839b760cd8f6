/*
 * Requests the contacts permission and reloads contacts once it is granted; either kind of denial
 * leaves the screen as it is.
 */
package se.elvivel.android.ui.contacts

import se.elvivel.android.permission.PermissionRequestListener

class RequestContactsPermissionObserver(
    val activity: ContactsActivity,
) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        val listener = object : PermissionRequestListener {
            override fun onGranted() {
                val viewModel = activity.viewModel
                // Setting contactsLoaded to false before loadContacts marks the list as not loaded
                // while the new load runs.
                viewModel.contactsLoaded.value = false
                viewModel.loadContacts()
            }

            override fun onDenied() {
            }

            override fun onPermanentlyDenied() {
            }
        }
        activity.contactPermission.request(listener)
    }
}
