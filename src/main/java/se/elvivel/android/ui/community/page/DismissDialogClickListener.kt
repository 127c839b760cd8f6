/*
 * Click handler that dismisses the given image dialog; the join dialog attaches it to its dismiss
 * button.
 */
package se.elvivel.android.ui.community.page

import android.view.View
import se.elvivel.android.ui.chatcreation.ImageDialog

internal class DismissDialogClickListener(private val dialog: ImageDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
