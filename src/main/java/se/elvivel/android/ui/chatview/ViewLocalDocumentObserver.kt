/*
 * Opens a local document from a message with the activity's viewFile helper, passing the file
 * together with its MIME type.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.util.viewFile

class ViewLocalDocumentObserver(private val activity: ChatViewActivity) :
    (MessageClickHandlerViewModel.OpenLocalDocument) -> Unit {
    override fun invoke(data: MessageClickHandlerViewModel.OpenLocalDocument) {
        activity.viewFile(data.file, data.mimeType)
    }
}
