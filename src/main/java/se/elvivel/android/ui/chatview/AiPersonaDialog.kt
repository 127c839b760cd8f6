/*
 * Shows a modal dialog with an AI persona's name, description and circular avatar. The constructor
 * inflates the layout and sets it on the builder; showDialog then builds the dialog, fills in the
 * views and shows it. Only the continue button dismisses the dialog and then calls onDismiss.
 * Other ways of closing the dialog never call it.
 */
package se.elvivel.android.ui.chatview

import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import se.elvivel.android.R
import se.elvivel.android.db.entity.AiPersonaEntity
import se.elvivel.android.ui.common.image.SupertextImageRequest

class AiPersonaDialog(context: Context, val persona: AiPersonaEntity, val onDismiss: () -> Unit) {
    val builder: AlertDialog.Builder = AlertDialog.Builder(context)
    /**
     * Inflated with no parent so that the view can be handed to the builder as the dialog's
     * content.
     */
    val dialogView: View = LayoutInflater.from(context).inflate(R.layout.dialog_ai_persona_info, null)

    init {
        builder.setView(dialogView)
    }

    fun showDialog() {
        val dialog = builder.create()

        // Dismisses first and then calls onDismiss, so the caller runs its code after the dialog
        // is gone.
        val button: AppCompatButton = dialogView.findViewById<AppCompatButton>(R.id.ai_persona_continue_button).apply {
            setOnClickListener {
                dialog.dismiss()
                onDismiss()
            }
        }

        dialogView.findViewById<TextView>(R.id.name).apply {
            text = persona.personaName
        }

        // The safe call skips this step if the layout has no description view, and the scrolling
        // movement lets long text scroll inside the view.
        dialogView.findViewById<TextView>(R.id.description)?.apply {
            text = persona.personaDescription
            movementMethod = ScrollingMovementMethod()
        }

        val image = dialogView.findViewById<ImageView>(R.id.image)

        SupertextImageRequest.fromContext(dialog.context, persona.avatarThumbnailUrl)
            .options { circleCrop = true }
            .loadIntoView(image)

        // Clears the window's default background so that only the layout's own drawing is visible.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.show()
    }
}
