/*
 * A function object that shows a message string as an alert dialog on the fragment's activity.
 */
package se.elvivel.android.ui.favorite

import androidx.appcompat.app.AppCompatActivity
import se.mitarix.utils.showAlertDialog

internal class ToolbarErrorDialog(private val fragment: BaseMessageListFragment) :
    (String) -> Unit {
    override fun invoke(message: String) {
        (fragment.activity as AppCompatActivity).showAlertDialog(message)
    }
}
