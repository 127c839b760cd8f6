/*
 * A dialog fragment inflates a layout from getLayoutId, optionally sets a body string, wires the
 * close button, plays a sound and closes itself after three seconds. Subclasses change the layout
 * and fill extra views through setUpView, which onCreateDialog calls after the body text and close
 * button are set up.
 */
package se.elvivel.android.ui.qr

import android.app.Dialog
import android.content.DialogInterface
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import se.elvivel.android.R
import se.elvivel.android.ui.community.channelpage.ClickActionRouter

open class DialogAddedToTheGroup : DialogFragment() {

    interface DismissListener {
    }

    companion object {
        const val defaultValue = 0
    }

    open fun getLayoutId(): Int {
        return R.layout.dialog_added_to_the_group
    }

    open fun setUpView(view: View) {

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val inflater = requireActivity().layoutInflater;
        val dialogView = inflater.inflate(getLayoutId(), null)

        // Bundle.getInt returns 0 for a missing key, so bodyText is null only when there are no
        // arguments, and any arguments given must carry a valid string resource id.
        val bodyText = arguments?.getInt("body_text_key")

        bodyText?.let {
            val dialogBody = dialogView.findViewById<TextView>(R.id.dialog_body)
            dialogBody.text = getString(bodyText)
        }

        val closeDialog: ImageButton = dialogView.findViewById(R.id.close_dialog)
        closeDialog.setOnClickListener(ClickActionRouter(this, 10))

        // Close the dialog on its own after three seconds
        GlobalScope.launch(Dispatchers.Main) {
            delay(3000L)
            // The coroutine outlives the fragment, so this check skips dismiss when the fragment
            // is no longer attached.
            if (isAdded) {
                dismiss()
            }
        }

        setUpView(dialogView)

        (MediaPlayer.create(context, R.raw.modal_added_ding)).apply {
            // No reference to the player is kept, so it releases itself once the sound finishes.
            setOnCompletionListener { it.release() }
            start()
        }

        return AlertDialog.Builder(context!!)
            .setView(dialogView)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }
}
