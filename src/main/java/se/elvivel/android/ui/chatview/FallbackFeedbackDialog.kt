/*
 * Prepares two AlertDialog builders and gives each, in init, a view inflated from its own layout.
 * Nothing here creates or shows a dialog, so callers reach the views through the public fields.
 */
package se.elvivel.android.ui.chatview

import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AlertDialog

import se.elvivel.android.R
import se.elvivel.android.ui.main.MainActivity

class FallbackFeedbackDialog(context: MainActivity) {
    val selectDialogBuilder = AlertDialog.Builder(context)
    val selectView: View = LayoutInflater.from(context)
        .inflate(R.layout.dialog_fallback_feedback_select, null)
    val inputDialogBuilder = AlertDialog.Builder(context)
    val inputView: View = LayoutInflater.from(context)
        .inflate(R.layout.dialog_fallback_feedback_input, null)

    init {
        selectDialogBuilder.setView(selectView)
        inputDialogBuilder.setView(inputView)
    }
}
