/*
 * Handles a rate dialog button by dismissing the dialog and recording a "not now" answer.
 */
package ratetheapp.listeners

import android.content.DialogInterface
import se.elvivel.android.ui.common.RateTheAppDialog

class RateDialogClickListener(
    private val dialog: RateTheAppDialog,
    private val kind: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, idx: Int) {
        // Every kind runs the same two steps, and the clicked index idx is never read.
        when (kind) {
            1 -> {
                dialogInterface.dismiss()
                dialog.recordNotNow()
            }
            0 -> {
                dialogInterface.dismiss()
                dialog.recordNotNow()
            }

            else -> {
                dialogInterface.dismiss()
                dialog.recordNotNow()
            }
        }
    }
}
