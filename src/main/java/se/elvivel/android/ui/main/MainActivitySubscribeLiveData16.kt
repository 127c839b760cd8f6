/*
 * Opens the FAQ screen through ActivityRouter whenever the stream emits; the payload is ignored.
 */
package se.elvivel.android.ui.main

import se.elvivel.android.ui.ActivityRouter

internal class MainActivitySubscribeLiveData16(private val activity: MainActivity) : (t: Any) -> Unit {
    override fun invoke(value: Any) {
        ActivityRouter.openFaq(activity)
    }
}
