/*
 * Permission callbacks for pending share intents: on grant, one shareable attachment is applied to
 * the compose state and anything else is sent as attachments; either outcome clears the pending
 * text and attachments, and denial also shows a metadata-only warning.
 */
package se.elvivel.android.ui.chatview

import java.io.Serializable
import se.mitarix.utils.livedata.Event
import se.elvivel.android.R
import se.elvivel.android.domain.attachments.Attachment
import se.elvivel.android.repository.AttachmentWithMessage

internal class ShareDataPermissionRequest(
    private val viewModel: ChatViewModel
) : ChatViewModel.PermissionRequest {
    override fun onGranted() {
        val vm = viewModel
        val share = vm.shareIntents
        // True only for exactly one attachment whose type is in shareableTypes; an empty list or
        // two or more attachments give false and go to sendAttachments.
        fun List<Attachment>.applyAttachment() = when {
            isEmpty() -> false
            size == 1 -> {
                val a = this[0]
                a.type in share.shareableTypes
            }

            else -> false
        }

        fun List<Attachment>.mapToAttachmentWithMessage() =
            map { AttachmentWithMessage(it, null) }

        // Each attachment is wrapped with a null message and sent with the current reply target
        // and channel data.
        if (!share.attachments.applyAttachment()) {
            vm.messagesModule.sendAttachments(
                vm.chatID,
                vm.shareIntents.attachments.mapToAttachmentWithMessage(),
                vm.messagePreview.replyTo,
                vm.chatViewType.getChannelData()
            )
        } else {
            vm.applyShareIntents(vm.shareIntents)
        }

        vm.shareIntents.run {
            text = null
            attachments = ArrayList()
        }
    }

    override fun onDenied() {
        viewModel.shareIntents.run {
            text = null
            attachments = ArrayList()
        }
        viewModel.warningEvent.value = Event(
            ChatViewModel.WarningMessage(
                stringResource = R.string.permission_metadata_only
            )
        )
    }
}
