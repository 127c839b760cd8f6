/*
 * Starts ContactSupportActivity with the observed String as its argument, using the main activity
 * as the launching context.
 */
package se.elvivel.android.ui.main

import se.elvivel.android.ui.zendesk.ContactSupportActivity

internal class MainActivitySubscribeLiveData17(private val activity: MainActivity) : (t: Any) -> Unit {
    override fun invoke(value: Any) {
        val t = value as String
        ContactSupportActivity.start(activity, t)
    }
}
