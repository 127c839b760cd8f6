/*
 * Handles the microphone permission result for audio recording in the chat view. On grant, it
 * tells the attachment overlay dialog's actions listener to start recording. On denial, it cancels
 * the recording there and posts a microphone-denied warning through the chat view model.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.permission.PermissionRequestListener

class ChatViewActivityAudioPermissionListener(
    private val activity: ChatViewActivity
) : PermissionRequestListener {
    override fun onGranted() {
        with(activity) {
            addAttachmentOverlayDialog.actionsListener.onRecordingStarted()
        }
    }

    override fun onDenied() {
        with(ChatViewActivity) {
            with(activity) {
                addAttachmentOverlayDialog.actionsListener.onRecordingCancelled()

                chatViewModel.warningEvent.postEvent(
                    ChatViewModel.WarningMessage(R.string.permission_microphone_denied)
                )
            }
        }
    }

    override fun onPermanentlyDenied() {

    }
}
