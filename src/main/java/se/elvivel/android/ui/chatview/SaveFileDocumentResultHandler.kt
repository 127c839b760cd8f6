package se.elvivel.android.ui.chatview

import android.net.Uri
import se.mitarix.utils.livedata.Event
import se.elvivel.android.domain.message.Message

internal class SaveFileDocumentResultHandler(
    private val viewModel: MessageActionViewModel,
    private val message: Message
) : (Uri) -> Unit {

    override fun invoke(uri: Uri) {
        val file = message.attachment!!.requiredFile
        // The file is stored before saveFileEvent fires, so it is already set when observers
        // receive the event.
        viewModel.attachmentFile = file
        viewModel.saveFileEvent.value = Event(file)
    }
}
