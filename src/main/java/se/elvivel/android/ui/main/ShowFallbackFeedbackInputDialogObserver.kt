/*
 * Builds and shows the text-input dialog for a chosen fallback feedback type. A fresh
 * FallbackFeedbackDialog supplies the builder and the view. The title and image are picked by the
 * type's ordinal, and the send and not-now labels get listeners bound to the created AlertDialog.
 * Submitted text goes through OnFallbackFeedbackInputSubmit with the same type. Only ordinals 0 to
 * 2 are accepted; ordinal 3, the not-now choice, throws IllegalArgumentException here.
 */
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

class ShowFallbackFeedbackInputDialogObserver(val activity: MainActivity) : (FallbackFeedbackType) -> Unit {
    override fun invoke(fallbackFeedbackType: FallbackFeedbackType) {
        val inputDialog = FallbackFeedbackDialog(activity)
        val onInput = OnFallbackFeedbackInputSubmit(activity, fallbackFeedbackType)
        // The dialog is created before any listener is set because both listeners are given this
        // dialog instance.
        val alertDialog = inputDialog.inputDialogBuilder.create()
        val view = inputDialog.inputView
        val title: TextView = view.findViewById<AppCompatTextView>(R.id.title)
        // Example: ordinal 1 picks the confusing title here and the confusing image below, so the
        // two when blocks must stay in step.
        val titleRes = when (fallbackFeedbackType.ordinal) {
            0 -> R.string.fallback_feedback_good_title
            1 -> R.string.fallback_feedback_confusing_title
            2 -> R.string.fallback_feedback_frustrating_title
            else -> throw IllegalArgumentException("Invalid type $fallbackFeedbackType")
        }
        title.setText(titleRes)
        val image = view.findViewById<AppCompatImageView>(R.id.image)
        val imageRes = when (fallbackFeedbackType.ordinal) {
            0 -> R.drawable.fallback_feedback_good
            1 -> R.drawable.fallback_feedback_confusing
            2 -> R.drawable.fallback_feedback_frustrating
            else -> throw IllegalArgumentException("Invalid type $fallbackFeedbackType")
        }
        image.setImageResource(imageRes)
        val input = view.findViewById<TextInputEditText>(R.id.fallback_feedback_input)
        view.findViewById<MaterialTextView>(R.id.fallback_feedback_send)
                .setOnClickListener(DialogConfirmClickListener(1, input, onInput, alertDialog))
        view.findViewById<MaterialTextView>(R.id.fallback_feedback_not_now)
                .setOnClickListener(DialogDismissClickListener(alertDialog, 0))
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialog.show()
    }
}
