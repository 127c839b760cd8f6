/*
 * Feeds a chat's attachment history from the server into the local database as the Paging library
 * asks for more. On refresh or append, load takes the message id of a loaded item as a cursor and
 * requests one page of older attachments in the chosen category. It keeps only entries past the
 * chat's last-read timestamp, turns them into Message objects and saves them through
 * DatabaseSaverRepository. The returned Success or Error tells Paging whether to go on, while the
 * rows themselves are read back as MessageChatJoin.
 */
package se.elvivel.android.repository

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import androidx.paging.RemoteMediator.MediatorResult
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.db.entity.join.MessageChatJoin
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.attachments.Attachment
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.ListMessages
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.android.repository.saveInDatabase.DatabaseSaverRepository
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ResultApi

@OptIn(ExperimentalPagingApi::class)
class MessagesRemoteMediator(
    private val serviceApi: SupertextServiceApi,
    private val chatId: ChatID,
    private val currentUser: CurrentUser,
    private val historyType: HistoryType,
    private val databaseSaverRepository: DatabaseSaverRepository,
    private val localPersistentRepository: LocalPersistentRepository,
) : RemoteMediator<Int, MessageChatJoin>() {
    override suspend fun load(
        loadType: LoadType,
        state: PagingState<Int, MessageChatJoin>,
    ): MediatorResult {
        // Chooses the cursor item: on refresh it is the item nearest the current anchor, or null
        // when nothing is shown yet; on append it is the last item loaded.
        val joinItem = when (loadType) {
            LoadType.REFRESH -> state.anchorPosition?.let {
                state.closestItemToPosition(it)
            }
            LoadType.PREPEND -> {
                // Prepend always ends at once, so only older history is ever fetched.
                return MediatorResult.Success(endOfPaginationReached = true)
            }
            LoadType.APPEND -> {
                // Empty pages are skipped because last() throws on an empty list.
                state.pages.lastOrNull { it.data.isNotEmpty() }?.data?.last()
            }
        }

        // if we get a joinItem that is null, it means the list is empty
        val lastItemId = joinItem?.message?.messageId

        // A null label sends no category filter at all.
        val types = if (historyType.label != null) listOf(historyType.label) else emptyList()

        // A null cursor is passed through as is, so a first load asks without a before bound.
        val response = when (
            val result = serviceApi.getAttachments(
                conversationId = chatId.value,
                category = types,
                attachmentCount = state.config.pageSize,
                before = lastItemId
            )
        ) {
            is ResultApi.Success -> {
                result.data
            }
            is ResultApi.Failure -> {
                return MediatorResult.Error(result.apiRequestException)
            }
            is ResultApi.NetworkError -> {
                return MediatorResult.Error(result.noInternetException)
            }
            is ResultApi.SuccessEmpty -> {
                // An empty success is reported as an error, not as the end of the history.
                return MediatorResult.Error(RuntimeException("empty response"))
            }
        }
        val lastReadTimestamp = localPersistentRepository
            .getChatPersistentLocalData(chatId)
            .lastReadTimestamp

        // messages is nullable, if it's null it means we have reached all the results
        // from the server

        val messages = response.attachmentHistoryApi
            ?.filter {
                // Keeps entries whose id is greater than the last-read timestamp: with 500 stored,
                // ids 499 and 500 are dropped and 501 is kept.
                it.messageId.toLong().compareTo(lastReadTimestamp) > 0
            }
            ?.map {
                it.toDomain()
            }
            ?.map {
                MessageBuilder.fromChatMessageLoader(
                    attachmentHistory = it,
                    viewerId = currentUser.userId,
                    viewerName = currentUser.userIdSt3,
                )
            }
            ?.map {
                Message(it)
            }

        if (messages != null) {
            val domainListMessage = ListMessages.fromList(messages)
            databaseSaverRepository.saveMessagesFromServerResponse(
                messages = domainListMessage,
                isNew = true,
            )
        }

        // A null list or an empty one ends paging, so a full page whose entries were all filtered
        // out also counts as the end.
        val endOfPaginationReached = messages == null || messages.isEmpty()
        return MediatorResult.Success(endOfPaginationReached = endOfPaginationReached)
    }

    data class AttachmentHistory(
        val userId: Long,
        val conversationId: Long,
        val createdAt: SupertextTime,
        val messageId: Long,
        val attachment: Attachment,
    )
}
