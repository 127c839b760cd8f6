package se.elvivel.android.ui.chatview

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Dismisses the dialog for actions 0 and 1, cancels it otherwise.
 */
class DialogDismissClickListener (val dialog: AlertDialog, val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Unlike dismiss, cancel also runs the dialog's cancel listener.
        when(action){
            in (0..1) -> dialog.dismiss()
            else -> dialog.cancel()
        }
    }
}
