/*
 * Both prominent disclosure buttons first cancel the dialog; kind 0 then runs the decline callback
 * and any other kind runs the dismiss callback, each only when it is set.
 */
package se.elvivel.android.ui.chatcreation

import android.view.View
import androidx.appcompat.app.AlertDialog

class ProminentDisclosureClickListener(
    private val dialog: AlertDialog,
    private val disclosure: ProminentDisclosureDialog,
    val kind:Int
) : View.OnClickListener {

    override fun onClick(v: View) { when (kind)
    {
        0 ->
        {
            dialog.cancel()
            disclosure.onDecline?.invoke()
        }
        else ->
        {
            dialog.cancel()
            disclosure.onDismiss?.invoke()
        }
    } }
}
