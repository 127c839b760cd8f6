/*
 * Shows each observed String as a toast through the activity's showToast extension.
 */
package se.elvivel.android.ui.main

import se.mitarix.utils.showToast

class MainActivitySubscribeLiveDataInlined9(private val activity: MainActivity) : (t: Any) -> Unit {
    override fun invoke(value: Any) {
        val t = value as String
        activity.showToast(t)
    }
}
