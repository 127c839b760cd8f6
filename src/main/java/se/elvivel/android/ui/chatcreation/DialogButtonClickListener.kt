/*
 * Serves two dialog buttons, picked by kind. The untyped constructor arguments are cast to the
 * types that kind needs, so a mismatched pairing fails with a ClassCastException on click rather
 * than at construction.
 */
package se.elvivel.android.ui.chatcreation

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import se.mitarix.utils.showToastResId
import se.elvivel.android.R
import se.elvivel.android.ui.qr.QrCodeInfoDialog

class DialogButtonClickListener(
        private val view:TextView, private val owner:Any, val callback:Any, 
        private val dialog:Dialog, val kind:Int) : View.OnClickListener 
{
    override fun onClick(v:View) = when (kind) 
    {
        0 -> 
        {
          val text = view as EditText
          val context = owner as Activity
          val listener = callback as OnOkClickListener
          val dialog = dialog as AlertDialog
          val input = text.text.toString().trim()
          // Kind 0: blank text after trimming shows an error toast and leaves the dialog open; any
          // other text goes to the listener before the dialog closes.
          if (input.isEmpty()) context.showToastResId(R.string.empty_field_error)
          else 
          {
              listener.onNameEntered(input)
              dialog.cancel()
          }
          // Both branches end in Unit, so the when expression fits onClick's Unit return.
          Unit
      }
        else ->
      {
          val checkbox = view as CheckBox
          val activity = owner as QrCodeInfoDialog
          val function = callback as () -> Any
          val dialog = dialog as android.app.AlertDialog
          // The never-show flag is stored only when the box is checked; the callback then runs and
          // the dialog closes either way.
          if (checkbox.isChecked) activity.appSettings.putBoolean("never_show_qr_info_dialog_again", true)
          function()
          dialog.cancel()
          Unit
      }
    }
}
