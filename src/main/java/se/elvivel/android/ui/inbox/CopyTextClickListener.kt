/*
 * Dialog button listener that copies its stored text to the clipboard, using the context of the
 * builder that made the dialog.
 */
package se.elvivel.android.ui.inbox

import android.app.AlertDialog
import android.content.DialogInterface
import se.elvivel.android.util.extensions.copyToClipboard

class CopyTextClickListener(
    private val text: String,
    private val builder: AlertDialog.Builder
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = text.copyToClipboard(context = builder.context)
}
