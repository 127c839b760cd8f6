/*
 * Shows each observed String as the message of an alert dialog whose confirm callback is empty, so
 * confirming runs no extra code.
 */
package se.elvivel.android.ui.main

import se.mitarix.utils.showAlertDialog

internal class MainActivitySubscribeLiveData14(private val activity: MainActivity) : (t: Any) -> Unit {
    override fun invoke(value: Any) {
        val t = value as String
        activity.showAlertDialog(
                message = t,
                onConfirm = {}
        )
    }
}
