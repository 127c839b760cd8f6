/*
 * Shows the given message in a plain alert dialog whose single OK button only dismisses it.
 */
package se.elvivel.android.ui.chatview

import androidx.appcompat.app.AlertDialog

class AlertMessageObserver(private val activity: ChatViewActivity) : (String) -> Unit {
    override fun invoke(message: String) {
        val alert = AlertDialog.Builder(activity)
        alert.setMessage(message)
        alert.setPositiveButton(android.R.string.ok, null)
        alert.show()
    }
}
