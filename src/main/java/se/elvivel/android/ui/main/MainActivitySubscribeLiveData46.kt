/*
 * Shows each received message string as a toast on the main activity.
 */
package se.elvivel.android.ui.main

import se.mitarix.utils.showToast

class MainActivitySubscribeLiveData46(val activity: MainActivity) : (String) -> Unit {
    override fun invoke(message: String) {
        activity.showToast(message)
    }
}
