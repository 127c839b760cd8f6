/*
 * Builds and shows a dialog for reporting a user, with an optional block checkbox. The OK button
 * closes the dialog and passes the checkbox state to the callback, while dismiss only closes it.
 */
package se.elvivel.android.ui.chatview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import se.elvivel.android.R

/** @suppress **/
class ReportUserDialog(
    private val context: Context,
    @StringRes private val titleResId: Int,
    private val showBlockOption: Boolean
) {

    fun show(onOkClick: (Boolean) -> Unit) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_report_user, null)

        dialogView.findViewById<TextView>(R.id.title).text = context.getString(titleResId)

        val dialog = AlertDialog.Builder(context)
            .setView(dialogView)
            .create()

        // When the block option is hidden, the callback still receives this checkbox's checked
        // state.
        dialogView
            .findViewById<CheckBox>(R.id.block_user)
            .visibility = if (showBlockOption) View.VISIBLE else View.GONE

        dialogView.findViewById<Button>(R.id.dismiss).setOnClickListener {
            dialog.dismiss()
        }

        dialogView.findViewById<Button>(R.id.ok).setOnClickListener {
            // The dialog closes before the callback runs, so the caller may open other UI without
            // it in the way.
            dialog.dismiss()
            val blockUserCheckBox = dialogView.findViewById<CheckBox>(R.id.block_user)
            // The checkbox is looked up again at click time, so its state at that moment is what
            // gets passed on.
            onOkClick(blockUserCheckBox.isChecked)
        }

        dialog.show()
    }
}
