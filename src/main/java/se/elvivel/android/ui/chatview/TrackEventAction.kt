/*
 * Logs a marketing_chat_open event whose type parameter is looked up only for marketing chats.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.marketing.MarketingFakeChat
import se.elvivel.librarycurrentuser.hasText

internal class TrackEventAction(
    private val viewModel: ChatViewModel
) {

    suspend operator fun invoke() {
        val chatRepository = viewModel.chatRepository
        val id = viewModel.chatID

        // A null type, which covers every non-marketing chat, or a type that hasText rejects is
        // logged as "unknown".
        val type = if (MarketingFakeChat.isMarketingChat(id)) {
            chatRepository.oneSignalDb.marketingChatDao().getChatType(id.value)
        } else {
            null
        }.takeIf { it.hasText() } ?: "unknown"

        viewModel.statsModule.logEvent("marketing_chat_open", mapOf("type" to type))
    }
}
