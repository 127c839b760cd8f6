/*
 * Requests the contacts permission, passing a new RequestContactsPermissionListener of the
 * activity to receive the outcome.
 */
package se.elvivel.android.ui.main

internal class SubscribeLiveData9(val activity: MainActivity) : Function1<Unit, Unit> {
    override fun invoke(p1: Unit) {
        activity.contactsPermission.request(
            activity.RequestContactsPermissionListener()
        )
    }

}
