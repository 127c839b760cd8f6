/*
 * Opens a local document through the viewFile extension on the activity, using the file and MIME
 * type that the click handler emitted.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.util.viewFile

internal class OpenLocalDocumentObserver(private val activity: ChatViewActivity): (MessageClickHandlerViewModel.OpenLocalDocument) -> Unit {
    override fun invoke(document: MessageClickHandlerViewModel.OpenLocalDocument) {
        activity.viewFile(document.file, document.mimeType)
    }
}
