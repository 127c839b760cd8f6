/*
 * Runs a dismiss action on an untyped target chosen by kind. Kind 0 toggles the soft keyboard
 * through the given AlertDialog's context when the input method is active, and other kinds run the
 * QR fragment view model's scan callback if one is set.
 */
package se.elvivel.android.ui.chatcreation

import android.content.Context
import android.content.DialogInterface
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import se.mitarix.utils.livedata.Event
import se.elvivel.android.ui.qr.base.QRFragment

class DialogDismissListener(private val target:Any, val kind:Int) 
  : DialogInterface.OnDismissListener { override fun onDismiss(dialog:DialogInterface) { when (kind) 
{
    0 -> with(target as AlertDialog)
    {
        val imm = getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
    }
    // Kind 1 marks the Event as handled so observers do not act on it again.
    1 -> (target as Event<*>).hasBeenHandled = true
    else -> 
    {
        val model = (target as QRFragment).viewModel
        model.scanCallback?.invoke()
    }
} } }
