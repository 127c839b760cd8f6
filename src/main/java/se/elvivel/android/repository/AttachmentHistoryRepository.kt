package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.StDb
import se.elvivel.android.db.entity.join.ChatFullDataDbJoin
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatBuilder
import se.elvivel.librarycurrentuser.CurrentUser

class AttachmentHistoryRepository(
    private val db: StDb,
    private val currentUser: CurrentUser
) {

    /**
     * The chat as it changes in the database.
     */
    fun getChat(chatId: Long): Flow<Chat> = ChatFlowMap(db.mainDao().observeChatFullData(chatId), this)

    // Maps each chat join row of the source flow to a domain chat for the current user.
    class ChatFlowMap(
        private val flow: Flow<ChatFullDataDbJoin?>,
        private val repository: AttachmentHistoryRepository
    ): Flow<Chat> {
        /**
         * currentUser.userId is read again on every emission, not once when the flow is built.
         */
        override suspend fun collect(collector: FlowCollector<Chat>) {
            flow.collect {
                if (it == null) return@collect
                collector.emit(
                    Chat(
                        ChatBuilder.fromFullDataJoin(
                            it,
                            null,
                            repository.currentUser.userId
                        )
                    )
                )
            }
        }
    }
}
