/*
 * Shows the dialog that asks the user to rate the fallback. A fresh FallbackFeedbackDialog
 * provides the builder and the view. Each of the four options gets a FeedbackOptionClickListener
 * that shares one OnFallbackFeedbackTypeSelected callback and the created dialog. That callback
 * then logs the choice and either posts the type or records the postponement.
 */
package se.elvivel.android.ui.main

import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.textview.MaterialTextView
import se.elvivel.android.R
import se.elvivel.android.ui.chatview.FallbackFeedbackDialog
import se.elvivel.android.ui.chatview.FeedbackOptionClickListener

class ShowFallbackFeedbackTypeDialogObserver(val activity: MainActivity) : (Unit) -> Unit {
    override fun invoke(p1: Unit) {
        val feedbackDialog = FallbackFeedbackDialog(activity)
        // One callback instance serves all four options, and only the index differs between them.
        val onFeedbackType = OnFallbackFeedbackTypeSelected(activity)
        val alertDialog = feedbackDialog.selectDialogBuilder.create()
        val view = feedbackDialog.selectView
        // The last argument is the index of the chosen feedback option
        view.findViewById<AppCompatButton>(R.id.fallback_feedback_good)
                .setOnClickListener(FeedbackOptionClickListener(onFeedbackType, alertDialog, 0))
        view.findViewById<AppCompatButton>(R.id.fallback_feedback_confusing)
                .setOnClickListener(FeedbackOptionClickListener(onFeedbackType, alertDialog, 1))
        view.findViewById<AppCompatButton>(R.id.fallback_feedback_frustrating)
                .setOnClickListener(FeedbackOptionClickListener(onFeedbackType, alertDialog, 2))
        // Not now uses index 3, which OnFallbackFeedbackTypeSelected treats as a postponement
        // rather than a feedback type.
        view.findViewById<MaterialTextView>(R.id.fallback_feedback_not_now)
                .setOnClickListener(FeedbackOptionClickListener(onFeedbackType, alertDialog, 3))
        // As with the input dialog, the transparent window background leaves only the custom
        // layout visible.
        alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialog.show()
    }
}
