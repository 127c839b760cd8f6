/*
 * Passes a click on an attachment preview to the preview's listener, chosen by action code: 0 is a
 * preview click, 1 opens the attachment, and any other value clears the previews and then reports
 * removal.
 */
package se.elvivel.android.ui.chatview.composemessage

import android.view.View

class AttachmentPreviewClickListener(
    val preview: InputMessageAttachmentPreviewView,
    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                preview.actionsListener?.onAttachmentPreviewClick()
            }
            1 -> {
                preview.actionsListener?.onAttachmentOpen()
            }
            else -> {
                preview.resetPreviews()
                preview.actionsListener?.onAttachmentRemove()
            }
        }
    }
}
