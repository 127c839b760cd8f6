/*
 * Click listener that cancels its AlertDialog, which also dismisses it.
 */
package se.elvivel.android.ui.pinmessages

import android.view.View
import androidx.appcompat.app.AlertDialog

class DialogCancelListener(
    private val dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(view: View) {

        dialog.cancel()
    }
}
