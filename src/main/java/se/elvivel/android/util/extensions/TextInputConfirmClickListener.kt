/*
 * Handles the positive button of a text input dialog. The input is trimmed and checked. Only when
 * the validation passes and the length is at least minLength does it call onConfirm and dismiss.
 * Otherwise the dialog stays open with an error on the input layout.
 */
package se.elvivel.android.util.extensions

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import se.elvivel.android.R

class TextInputConfirmClickListener(
    private val activity: Activity,
    private val editText: EditText,
    private val dialog: AlertDialog,
    private val inputLayout: TextInputLayout,
    private val onConfirm: (newValue: String) -> Unit,
    private val options: TextInputDialogOptions
) : View.OnClickListener {

    override fun onClick(view: View) {
        val newValue = editText.text.toString().trim()

        // Validation runs even for too-short input, but its result is used only when the length
        // check passes.
        val validationResult = options.validation(newValue)

        if (validationResult.result && newValue.length >= options.minLength) {
            onConfirm(newValue)
            dialog.dismiss()
        } else when {
            newValue.length < options.minLength ->
                inputLayout.error = activity.getString(
                    R.string.error_text_input_minimum_length,
                    options.minLength
                )
            else -> inputLayout.error = validationResult.error
        }
    }
}
