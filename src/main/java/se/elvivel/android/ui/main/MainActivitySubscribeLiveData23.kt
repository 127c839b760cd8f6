/*
 * Calls popShareOrAddToGroupFragment on the activity for every emission and ignores the payload.
 */
package se.elvivel.android.ui.main

internal class MainActivitySubscribeLiveData23(private val activity: MainActivity) : (t: Any) -> Unit {
    override fun invoke(value: Any) {
        activity.popShareOrAddToGroupFragment()
    }
}
