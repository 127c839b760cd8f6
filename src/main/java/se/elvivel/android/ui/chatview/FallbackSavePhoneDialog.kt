/*
 * Shows a dialog with a phone number and chat name, offering to save the number through a caller
 * callback. The view is inflated once per instance and reused. Each show call builds a new
 * AlertDialog from the same builder, fills the fields and wires the buttons.
 */
package se.elvivel.android.ui.chatview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import se.elvivel.android.R
import se.elvivel.android.ui.common.BaseActivity

class FallbackSavePhoneDialog(context: BaseActivity) {
    private val builder: AlertDialog.Builder = AlertDialog.Builder(context)

    private val view: View = LayoutInflater.from(context)
        .inflate(R.layout.dialog_fallback_save_phone, null)

    init {
        builder.setView(view)
    }

    fun showSavePhoneDialog(
        saveClick: (() -> Unit)?,
        phoneNumber: String,
        name: String,
    ) {
        (view.parent as? ViewGroup)?.removeView(view)
        // The view was removed from any previous parent just above, because a reused view that
        // still has a parent cannot be placed into the new dialog.
        val dialog = builder.create()

        view.findViewById<AppCompatTextView>(R.id.dialog_view_field_phone_number).text = phoneNumber
        view.findViewById<AppCompatTextView>(R.id.dialog_view_field_chat_name).text = name
        view.findViewById<AppCompatTextView>(R.id.dialog_fallback_to_sms_info).text = dialog.context.getString(R.string.fallback_message_not_sent_to_fallback_info, phoneNumber)

        view.findViewById<AppCompatButton>(R.id.button_save_phone_number)
            .setOnClickListener {
                // With a null callback this button only closes the dialog.
                saveClick?.invoke()
                dialog.dismiss()
            }
        view.findViewById<AppCompatTextView>(R.id.button_message_not_sent_close)
            .setOnClickListener { dialog.dismiss() }

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
    }
}
