/*
 * Button click listener whose index decides the types of payload and refile. Index 0 runs the
 * AiPersonaDialog's onDismiss and dismisses the AlertDialog, index 1 hides the activity's warning
 * banner and calls an optional callback, and any other index runs a confirm callback and then
 * dismisses the AlertDialog.
 */
package se.elvivel.android.ui.chatview

import android.view.View
import androidx.appcompat.app.AlertDialog
import se.mitarix.utils.setVisibleOrGone

class DialogButtonClickListener(
    private val index: Int,
    private val payload: Any,
    private val refile: Any?
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (index) {
            0 -> {
                val aiPersonaDialog = payload as AiPersonaDialog
                val alertDialog = refile as AlertDialog
                aiPersonaDialog.onDismiss.invoke()
                alertDialog.dismiss()
            }
            1 -> {
                val activity = payload as ChatViewActivity
                val onDismiss = refile as (() -> Unit)?
                activity.viewBinding.warning.root.setVisibleOrGone(visible = false)
                // A null callback leaves only the banner hidden.
                onDismiss?.invoke()
            }
            else -> {
                val onConfirm = payload as () -> Unit
                val alertDialog = refile as AlertDialog
                // The confirm action runs before the dialog is dismissed.
                onConfirm()
                alertDialog.dismiss()
            }
        }
    }
}
