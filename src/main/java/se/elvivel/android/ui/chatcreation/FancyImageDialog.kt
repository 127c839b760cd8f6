/*
 * Builds a cancelable dialog with an image, a title, a subtitle and confirm and cancel buttons
 * from one layout, and exposes its views so callers can fill them. The confirm action is set
 * through setConfirmButton, and showing the dialog is left to callers through dialog.
 */
package se.elvivel.android.ui.chatcreation

import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.ui.common.BaseActivity

class FancyImageDialog(activity: BaseActivity) {
    val titleView: TextView
    val subtitleView: TextView
    val image: AppCompatImageView
    val confirmButton: Button
    val dialog: AlertDialog

    init {
        val view = activity.layoutInflater.inflate(R.layout.fancy_image_dialog, null)
        image = view.findViewById<AppCompatImageView>(R.id.image)
        titleView = view.findViewById<TextView>(R.id.title)
        subtitleView = view.findViewById<TextView>(R.id.subtitle)
        val cancelButton = view.findViewById<Button>(R.id.btn_cancel)
        confirmButton = view.findViewById<Button>(R.id.btn_do)
        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setCancelable(true)
        alertDialogBuilder.setView(view)
        dialog = alertDialogBuilder.create()
        // The transparent window background means only the inflated layout's own background is
        // drawn.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent);

        cancelButton.setOnClickListener {
            dialog.dismiss()
        }
    }

    fun setConfirmButton(title: String, onClicked: () -> Unit) {
        confirmButton.text = title
        confirmButton.setOnClickListener {
            // The callback runs before dismissal, so the dialog is still open while it runs.
            onClicked()
            dialog.dismiss()
        }
    }

    fun setTitle(title: String?) {
        titleView.text = title
        // A null or blank title hides the view, so no empty gap is left.
        titleView.setVisibleOrGone(!title.isNullOrBlank())
    }

    fun setSubtitle(text: String?) {
        subtitleView.text = text
        subtitleView.setVisibleOrGone(!text.isNullOrBlank())
    }
}
