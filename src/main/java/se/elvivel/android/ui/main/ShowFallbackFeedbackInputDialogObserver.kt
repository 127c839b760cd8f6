package se.elvivel.android.ui.main

import android.widget.TextView
import se.elvivel.android.R
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textview.MaterialTextView
import se.elvivel.android.ui.chatview.DialogConfirmClickListener
import se.elvivel.android.ui.chatview.DialogDismissClickListener
import se.elvivel.android.ui.chatview.FallbackFeedbackDialog
import se.elvivel.android.ui.chatview.FallbackFeedbackType

/**
 * Shows the text input dialog for a chosen type. Only ordinals 0 to 2 are valid, and any other
 * ordinal throws before the dialog is shown.
 */
class ShowFallbackFeedbackInputDialogObserver(val activity: MainActivity) : (FallbackFeedbackType) -> Unit {
    override fun invoke(fallbackFeedbackType: FallbackFeedbackType) {
        val inputDialog = FallbackFeedbackDialog(activity)
        val onInput = OnFallbackFeedbackInputSubmit(activity, fallbackFeedbackType)
        val alertDialog = inputDialog.inputDialogBuilder.create()
        val view = inputDialog.inputView
        val title: TextView = view.findViewById<AppCompatTextView>(R.id.title)
        // The title and the image must map the same ordinals, or one of them throws while the
        // other has already been set.
        val titleRes = when (fallbackFeedbackType.ordinal) {
            0 -> 2131952233
            1 -> 2131952231
            2 -> 2131952232
            else -> throw IllegalArgumentException("Invalid type $fallbackFeedbackType")
        }
        title.setText(titleRes)
        val image = view.findViewById<AppCompatImageView>(R.id.image)
        val imageRes = when (fallbackFeedbackType.ordinal) {
            0 -> 2131231165
            1 -> 2131231163
            2 -> 2131231166
            else -> throw IllegalArgumentException("Invalid type $fallbackFeedbackType")
        }
        image.setImageResource(imageRes)
        val input = view.findViewById<TextInputEditText>(2131362589)
        // Only this view passes the typed text to onInput. The other view just dismisses the
        // dialog.
        view.findViewById<MaterialTextView>(2131362071)
                .setOnClickListener(DialogConfirmClickListener(1, input, onInput, alertDialog))
        view.findViewById<MaterialTextView>(2131362065)
                .setOnClickListener(DialogDismissClickListener(alertDialog, 0))
        // The transparent background leaves only the layout visible.
        alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialog.show()
    }
}
