package se.elvivel.android.ui.chatcreation

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import se.elvivel.android.R
import se.elvivel.android.util.views.HtmlTextView

/**
 * Displays a prominent disclosure dialog with a close button and two action buttons.
 */
class ProminentDisclosureDialog(
    context: Context,
    private val onAccept: () -> Unit,
    val onDecline: () -> Unit,
    val onDismiss: () -> Unit,
) {
    @StringRes
    private val messageStrRes = R.string.prominent_disclosure_contact_syncing

    private val builder = AlertDialog.Builder(context)

    private val view = LayoutInflater.from(context).inflate(R.layout.dialog_prominent_disclosure, null)

    init {
        builder.setView(view)
    }

    /**
     * A new dialog is built on every call while the inflated view is reused, so listeners are
     * rebound to the current dialog.
     */
    fun show() {
        val dialog = builder.create()

        val root = view

        root.findViewById<TextView>(R.id.close_button).setOnClickListener(ProminentDisclosureClickListener(dialog, this, 1))

        val text = root.findViewById<HtmlTextView>(R.id.info_text)
        text.text = dialog.context.getString(messageStrRes)

        root.findViewById<TextView>(R.id.decline_button).setOnClickListener {
            // Dismissed before the callback runs, so the callback sees the dialog already closed.
            dialog.dismiss()
            onDecline()
        }

        root.findViewById<TextView>(R.id.accept_button).setOnClickListener {
            dialog.dismiss()
            onAccept()
        }

        dialog.show()
    }
}
