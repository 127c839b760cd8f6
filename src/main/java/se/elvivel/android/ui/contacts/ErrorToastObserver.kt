/*
 * Shows each error message it receives to the user as a toast.
 */
package se.elvivel.android.ui.contacts

import se.mitarix.utils.showToast

class ErrorToastObserver(
    val activity: ContactsActivity,
) : (String) -> Unit {
    override fun invoke(message: String) {
        activity.showToast(message)
    }
}
