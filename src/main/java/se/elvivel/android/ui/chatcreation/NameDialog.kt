/*
 * Shows a dialog that cannot be cancelled, with an empty, focused text field and the keyboard
 * forced open. The OK button gets its handler only after show(), so DialogButtonClickListener
 * receives the field and the listener and decides when the dialog closes. A DialogDismissListener
 * is attached as well.
 */
package se.elvivel.android.ui.chatcreation

import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import se.elvivel.android.R
import se.elvivel.android.ui.common.BaseActivity

fun BaseActivity.showNameDialog(
    message: String?,
    listener: OnOkClickListener
) {
    val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_name, null)

    val editText = dialogView.findViewById<EditText>(R.id.name_edit_text).also {
        it.setText(null)
        it.selectAll()
        it.requestFocus()
    }

    dialogView.findViewById<TextView>(R.id.message).text = message

    // A null listener is passed here; the real handler is set on the button after show().
    val dialog = AlertDialog.Builder(this)
        .setPositiveButton(R.string.ok, null)
        .create()

    dialog.setView(dialogView)
    dialog.setCancelable(false)
    dialog.setOnDismissListener(DialogDismissListener(dialog, 0))

    dialog.show()
    // Clearing these flags after show() lets the EditText take focus and bring up the keyboard
    // inside the dialog.
    dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

    // getButton returns the button only once the dialog is shown. Setting its listener directly
    // replaces AlertDialog's auto-dismiss, so closing is left to DialogButtonClickListener.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(DialogButtonClickListener(editText, this, listener, dialog, 0))
}
