/*
 * On cancel, clears the dialog's backNavigationEnabled flag that inner panels raise when they
 * open.
 */
package se.elvivel.android.ui.chatview

import android.content.DialogInterface

class AddAttachmentOverlayCancelListener(private val dialog: AddAttachmentOverlayDialog) :
    DialogInterface.OnCancelListener {
    override fun onCancel(dialogInterface: DialogInterface?) {
        dialog.backNavigationEnabled = false // Reset back navigation
    }
}
