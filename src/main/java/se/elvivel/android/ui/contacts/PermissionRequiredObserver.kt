/*
 * Copies each permission-required flag onto the contacts adapter.
 */
package se.elvivel.android.ui.contacts

class PermissionRequiredObserver(
    val activity: ContactsActivity,
) : (Boolean) -> Unit {
    override fun invoke(required: Boolean) {
        activity.contactsAdapter.permissionRequired = required
    }
}
