/*
 * Handles a dialog button: mode 0 dismisses and reruns forwarding of the selected rows, and any
 * other mode dismisses and closes ForwardActivity.
 */
package se.elvivel.android.ui.forward

import android.content.DialogInterface

class ForwardDialogClickListener(
    private val activity: ForwardActivity,
    private val mode: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mode) {
            0 -> {
                dialog?.dismiss()
                activity.viewModel.finalizeActionsExecution()
            }
            else -> {
                dialog?.dismiss()
                activity.finish()
            }
        }

    }
}
