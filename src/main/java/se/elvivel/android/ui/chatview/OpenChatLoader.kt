/*
 * Runs the initial sync when a chat or channel is opened, then optionally jumps to a message.
 * Channels fetch messages or comments and refresh the channel record. Chats sync recent messages,
 * and the loaded chat then decides whether DLR sync and presence loading run. A short first batch
 * shows the header, and a found jump target is posted as a one-shot event.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.marketing.MarketingFakeChat
import se.elvivel.android.ui.chatview.ChatViewModel.ChatViewType
import se.elvivel.librarynetwork.api.ResultApi

internal class OpenChatLoader(
        private val viewModel: ChatViewModel,
        private val messageId: Long
) {
    suspend operator fun invoke() {
        val chatViewType = viewModel.chatViewType
        when (chatViewType) {
            is ChatViewType.ChannelView -> {
                val channelData = chatViewType.dataChannel
                // Channel-only data fetches messages; otherwise comments are fetched with a null
                // second argument, and fewer than 40 results shows the header.
                val syncResult = if (channelData.isChannelOnly()) {
                    viewModel.communityRepository.getChannelMessages(channelData)
                } else {
                    viewModel.communityRepository.getChannelComments(channelData, null)
                }
                if (syncResult is ResultApi.Success && syncResult.data.apiListMessages.messages.size < 40) {
                    viewModel.showAndUpdateHeader()
                }
                // Runs whatever the sync returned, including on failure.
                viewModel.channelsRepository.updateChannel(channelData.channelId)
            }
            is ChatViewType.ChatView -> {
                val chatId = chatViewType.chatID
                // Marketing chats skip the server sync
                if (!MarketingFakeChat.isMarketingChat(chatId)) {
                    // Asks for 80 messages; fewer than 80 returned shows the header.
                    val syncResult = viewModel.chatRepository.syncChatAndLastMessages(chatId, 80)
                    if (syncResult is ResultApi.Success && syncResult.data.messages.messages.size < 80) {
                        viewModel.showAndUpdateHeader()
                    }
                }
                val chat = viewModel.chatRepository.getChat(chatId)
                // A chat missing from the repository skips DLR sync and presence loading.
                chat?.let {
                    if (it.isDlr) {
                        viewModel.dlrModule.syncChatDLR(chatId)
                    }
                    if (viewModel.featureGate.isPresenceUiEnabled) {
                        viewModel.presencesModule.loadPresences(chatId)
                    }
                }
            }
        }
        // Zero means there is no jump target, and an ID that is not found posts nothing.
        if (messageId != 0L) {
            viewModel.chatRepository.getMessage(messageId)?.let { message ->
                viewModel.messageJumpEvent.postEvent(message)
            }
        }
    }
}
