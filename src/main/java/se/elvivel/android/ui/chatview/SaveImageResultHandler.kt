package se.elvivel.android.ui.chatview

import android.net.Uri
import se.mitarix.utils.livedata.Event
import se.elvivel.android.R
import se.elvivel.android.domain.message.Message

internal class SaveImageResultHandler(
    private val viewModel: MessageActionViewModel,
    private val message: Message
) : (Uri) -> Unit {

    override fun invoke(uri: Uri) {
        val pinned = viewModel.localFileSaver.saveFile(message.attachment!!.requiredFile)
        // Unlike the audio and video handlers, a failed save also posts a message, the
        // error_from_you string.
        // The download calls back on its own thread, so the message is posted.
        viewModel.errorMessages.postValue(when {
            pinned -> Event(viewModel.resourceProvider.getString(R.string.media_saved))
            else -> Event(viewModel.resourceProvider.getString(R.string.error_from_you))
        })
    }
}
