/*
 * Dialog button listener that first closes the dialog, cancelling or dismissing it by the action
 * code passed in, and then runs the optional callback.
 */
package se.mitarix.utils

import android.content.DialogInterface

class ClickCallbackListener(
    private val callback: (() -> Unit)?,
    private val buttonAction: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, whichButton: Int) {
        when (buttonAction) {
            // cancel() also runs any OnCancelListener on the dialog before dismissing it, which
            // dismiss() does not; codes 2 and 3 take the dismiss path.
            CANCEL, SECONDARY_CANCEL -> {
                dialog.cancel()
                callback?.invoke()
            }
            DISMISS -> {
                dialog.dismiss()
                callback?.invoke()
            }
            else -> {
                // all remaining actions require a callback
                dialog.dismiss()
                callback!!.invoke()
            }
        }
    }

    companion object {
        const val CANCEL = 0
        const val DISMISS = 1
        const val CONFIRM = 2
        const val ACKNOWLEDGE = 3
        const val SECONDARY_CANCEL = 4
    }
}
