/*
 * Installs TextInputConfirmClickListener on the dialog's positive button once the dialog appears,
 * so input is checked before the dialog closes.
 */
package se.elvivel.android.util.extensions

import android.app.Activity
import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout

class TextInputDialogShowListener(
    private val activity: Activity,
    private val editText: EditText,
    private val dialog: AlertDialog,
    private val inputLayout: TextInputLayout,
    private val onConfirm: (newValue: String) -> Unit,
    private val options: TextInputDialogOptions
) : DialogInterface.OnShowListener {

    override fun onShow(dialogInterface: DialogInterface) {
        // AlertDialog buttons exist only after the dialog is shown, so this must run in onShow.
        // Replacing the click listener also bypasses AlertDialog's automatic dismissal, which
        // keeps the dialog open when input is rejected.
        val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        button.setOnClickListener(
            TextInputConfirmClickListener(
                activity,
                editText,
                dialog,
                inputLayout,
                onConfirm,
                options
            )
        )
    }
}
