/*
 * Runs one of several actions for a dialog button, chosen by an integer type code. Codes 0, 1 and
 * 3 call target as a function, 2 calls it if present and then dismisses, and 4 cancels before
 * calling.
 */
package se.elvivel.android.util.extensions

import android.app.Activity
import android.content.DialogInterface

class DialogButtonClickListener(private val target: Any?, private val type: Int) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (type) {
            0 -> (target as () -> Unit)()
            1 -> (target as () -> Unit)()
            2 -> {
                (target as (() -> Unit)?)?.invoke()
                dialog.dismiss()
            }
            3 -> (target as () -> Unit)()
            4 -> {
                dialog.cancel()
                (target as () -> Unit)()
            }
            else -> {
                dialog.dismiss()
                val activity = target as Activity
                activity.openAppStorePage()
                activity.finish()
            }
        }
    }
}
