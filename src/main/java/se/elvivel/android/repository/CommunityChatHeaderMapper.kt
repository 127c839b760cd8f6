/*
 * Turns one chat row, joined with its last message, plus optional locally kept chat data into a
 * chat headers list with one element. The header is built from both inputs and the repository's
 * current user.
 */
package se.elvivel.android.repository

import se.elvivel.android.db.entity.ChatLocalPersistentDataDbEntity
import se.elvivel.android.db.entity.join.ChatAndLastMessageDbJoin
import se.elvivel.android.domain.ChatPersistentLocalData
import se.elvivel.android.domain.chatheader.ChatHeader
import se.elvivel.android.domain.chatheader.ChatHeaderBuilder
import se.elvivel.android.domain.chatheader.ChatsHeadersList

/**
 * Maps the chat join and its optional local persistent data
 * into a chat headers list holding a single header.
 */
internal class CommunityChatHeaderMapper(
    private val repository: CommunityRepository
) : suspend (ChatAndLastMessageDbJoin, ChatLocalPersistentDataDbEntity?) -> ChatsHeadersList {
    override suspend fun invoke(
        chatJoin: ChatAndLastMessageDbJoin,
        localEntity: ChatLocalPersistentDataDbEntity?
    ): ChatsHeadersList {
        val chatAndLastMessageDbJoin = chatJoin
        // A null local entity means the header is built without local data.
        val localData = localEntity?.let { ChatPersistentLocalData.fromDbEntity(it) }
        // The list always holds exactly one header, so callers get a list shape even for a single
        // chat.
        return ChatsHeadersList.of(
            listOf(
                ChatHeader(
                    ChatHeaderBuilder(
                        chatAndLastMessageDbJoin,
                        localData,
                        repository.currentUser
                    )
                )
            )
        )
    }
}
