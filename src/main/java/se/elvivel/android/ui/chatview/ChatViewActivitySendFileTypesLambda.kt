/*
 * Opens the document picker by posting an event on the chat view model that holds the MIME types
 * of SupportedFileType.NON_VCARD_TYPES as an array.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.Event
import se.elvivel.android.file.SupportedFileType

class ChatViewActivitySendFileTypesLambda(
    private val activity: ChatViewActivity
) : () -> Unit {
    override fun invoke() {
        with(ChatViewActivity) {
            activity.chatViewModel.openDocumentPickerEvent.value =
                Event(SupportedFileType.NON_VCARD_TYPES.map { it.mimeType }.toTypedArray())
        }
    }
}
