/*
 * Toolbar back-navigation callback that runs the activity's own back handling.
 */
package se.elvivel.android.ui.contacts

class ContactsActivitySetUpToolbarBack(
    val activity: ContactsActivity,
) : () -> Unit {
    override fun invoke() {
        activity.onBackPressed()
    }
}
