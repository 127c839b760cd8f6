/*
 * Converts an observed Uri to its string form and opens it with the activity's openLink extension.
 */
package se.elvivel.android.ui.main

import android.net.Uri
import se.elvivel.android.util.extensions.openLink

class MainActivitySubscribeLiveDataInlined5(private val activity: MainActivity) : (t: Any) -> Unit {
    override fun invoke(value: Any) {
        val t = value as Uri
        activity.openLink(t.toString())
    }
}
