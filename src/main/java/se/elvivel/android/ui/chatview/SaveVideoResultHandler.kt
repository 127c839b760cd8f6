/*
 * Saves the video message's attachment file once a Uri comes back, and reports media-saved only on
 * success.
 */
package se.elvivel.android.ui.chatview

import android.net.Uri
import se.mitarix.utils.livedata.Event
import se.elvivel.android.R
import se.elvivel.android.domain.message.Message

internal class SaveVideoResultHandler(
    private val viewModel: MessageActionViewModel,
    private val message: Message
) : (Uri) -> Unit {

    override fun invoke(uri: Uri) {

        // The !! throws when the message has no attachment.
        val success = viewModel.localFileSaver.saveFile(message.attachment!!.requiredFile)
        if (success) {
            viewModel.errorMessages.postValue(Event(viewModel.resourceProvider.getString(R.string.media_saved)))
        }
    }
}
