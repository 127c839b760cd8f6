/*
 * Closes the channels inbox on the activity whenever the unit signal arrives.
 */
package se.elvivel.android.ui.main

class MainActivitySubscribeLiveData49(val activity: MainActivity) : (Unit) -> Unit {
    override fun invoke(p1: Unit) {
        activity.closeChannelsInbox()
    }
}
