/*
 * Extends the message update: after updateMessages, it loads story data for selected story replies
 * and parses links only while attachment history is disabled, then forwards the unchanged value.
 */
package se.elvivel.android.ui.chatview

import kotlinx.coroutines.flow.FlowCollector
import org.joda.time.DateTime
import se.elvivel.android.domain.RemoteConfigSupertextBackend
import se.elvivel.android.domain.attachments.AttachmentType
import se.elvivel.android.domain.message.Message
import se.elvivel.android.repository.Repository.ChatViewData

class MessagesLiveDataCollector(
    private val collector: FlowCollector<ChatViewData>,
    private val viewModel: ChatViewModel,
) : FlowCollector<ChatViewData> {
    override suspend fun emit(value: ChatViewData) {
        viewModel.updateMessages(value.messages)
        // Both filters must pass: the attachment is a STORY with no thumbnail, and createdAt lies
        // after now. A reply whose createdAt is null is dropped.
        val storiesID = value.messages.messages.filter { message ->
            message.attachment?.type == AttachmentType.STORY && message.asStoryReply().getThumbnail() == null
        }.filter {
            it.asStoryReply().createdAt?.isAfterNow == true
        }.map { it.asStoryReply() }
        LoadStoryData(storiesID, viewModel)()
        if (!viewModel.featureGate.isFeatureEnabled(RemoteConfigSupertextBackend.ALLOW_ATTACHMENTS_HISTORY)) {

            val list = arrayListOf<Message>()
            list.addAll(value.messages.messages)

            viewModel.parseMessagesLinks(list)
        }
        collector.emit(value)
    }
}
