/*
 * Builds paged and live streams of a chat's attachment history and converts each stored row into
 * MessageAndChatData for the current user. Each paged method pairs a DAO paging source with a
 * MessagesRemoteMediator that fills the database from the server. The methods differ only in the
 * HistoryType given to the mediator and the DAO query they page from. All of them use page size 40
 * and pass the same constant 3 to the query. updateMedia skips paging: it fetches one batch of
 * media attachments and saves only those newer than the chat's last-read timestamp.
 */
package se.elvivel.android.repository

import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.map
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.db.StDb
import se.elvivel.android.db.entity.join.toMessageAndChatData
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.ListMessages
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.android.repository.saveInDatabase.DatabaseSaverRepository
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ResultApi

/**
 * The constructor properties are public, and MediaCarouselMessagesFlow reads currentUser through
 * them.
 */
class MediaAttachmentRepository constructor(val api: SupertextServiceApi,
                                            val db: StDb,
                                            val localRepository: LocalPersistentRepository,
                                            val currentUser: CurrentUser,
                                            val databaseSaver: DatabaseSaverRepository) {

    @OptIn(ExperimentalPagingApi::class)
    fun getAllHistoryMessages(chatId: Long): Flow<PagingData<Repository.MessageAndChatData>> {

        // Paging 3 reads pages from the DAO source. When it reaches a boundary, it asks the
        // mediator to load from the server into the database. Paging then calls the factory again,
        // so the lambda must build a new source on every call rather than reuse one.
        return Pager(
            config = PagingConfig(pageSize = 40, enablePlaceholders = false),
            remoteMediator = MessagesRemoteMediator(api, ChatID(chatId), currentUser, HistoryType.ALL, databaseSaver, localRepository),
            pagingSourceFactory = { db.mainDao().getAllAttachmentHistory(3, chatId) }
        ).flow.map {
            // The outer map runs once for each PagingData emission. The inner PagingData.map
            // converts items lazily as pages load.
            it.map { messageWithAttachment ->
                toMessageAndChatData(messageWithAttachment, currentUser)
            }
        }
    }

    @OptIn(ExperimentalPagingApi::class)
    fun getAudioHistoryMessages(chatId: Long): Flow<PagingData<Repository.MessageAndChatData>> {

        // Same pipeline as getAllHistoryMessages, with HistoryType.AUDIO and the audio DAO query.
        return Pager(
            config = PagingConfig(pageSize = 40, enablePlaceholders = false),
            remoteMediator = MessagesRemoteMediator(api, ChatID(chatId), currentUser, HistoryType.AUDIO, databaseSaver, localRepository),
            pagingSourceFactory = { db.mainDao().getAudioAttachmentHistory(3, chatId) }
        ).flow.map {
            it.map { messageWithAttachment ->
                toMessageAndChatData(messageWithAttachment, currentUser)
            }
        }
    }

    @OptIn(ExperimentalPagingApi::class)
    fun getFileHistoryMessages(chatId: Long): Flow<PagingData<Repository.MessageAndChatData>> {

        // Same pipeline as getAllHistoryMessages, with HistoryType.FILES and the file DAO query.
        return Pager(
            config = PagingConfig(pageSize = 40, enablePlaceholders = false),
            remoteMediator = MessagesRemoteMediator(api, ChatID(chatId), currentUser, HistoryType.FILES, databaseSaver, localRepository),
            pagingSourceFactory = { db.mainDao().getFileAttachmentHistory(3, chatId) }
        ).flow.map {
            it.map { messageWithAttachment ->
                toMessageAndChatData(messageWithAttachment, currentUser)
            }
        }
    }

    @OptIn(ExperimentalPagingApi::class)
    fun getLinksHistoryMessages(chatId: Long): Flow<PagingData<Repository.MessageAndChatData>> {

        // Same pipeline as getAllHistoryMessages, with HistoryType.LINK and the link DAO query.
        return Pager(
            config = PagingConfig(pageSize = 40, enablePlaceholders = false),
            remoteMediator = MessagesRemoteMediator(api, ChatID(chatId), currentUser, HistoryType.LINK, databaseSaver, localRepository),
            pagingSourceFactory = { db.mainDao().getLinkAttachmentHistory(3, chatId) }
        ).flow.map {
            it.map { messageWithAttachment ->
                toMessageAndChatData(messageWithAttachment, currentUser)
            }
        }
    }

    @OptIn(ExperimentalPagingApi::class)
    fun getMediaHistoryMessages(chatId: Long): Flow<PagingData<Repository.MessageAndChatData>> {

        // Same pipeline as getAllHistoryMessages, with HistoryType.MEDIA and the media DAO query.
        return Pager(
            config = PagingConfig(pageSize = 40, enablePlaceholders = false),
            remoteMediator = MessagesRemoteMediator(api, ChatID(chatId), currentUser, HistoryType.MEDIA, databaseSaver, localRepository),
            pagingSourceFactory = { db.mainDao().getMediaAttachmentHistory(3, chatId) }
        ).flow.map {
            it.map { messageWithAttachment ->
                toMessageAndChatData(messageWithAttachment, currentUser)
            }
        }
    }

    /**
     * The chat's media messages (image, gif, video), newest first, as they change.
     */
    fun observeMediaMessages(chatId: Long): Flow<List<Repository.MessageAndChatData>> =
        db.mainDao().observeMediaAttachmentHistory(chatId).map { list ->
            list.map { toMessageAndChatData(it, currentUser) }
        }

    /**
     * Runs a single request with no paging cursor.
     */
    suspend fun updateMedia(chatId: Long) {
        // Requests at most 20 attachments of type "media"; the null argument is passed as is.
        val result = api.getAttachments(chatId, listOf("media"), 20, null)
        // Any result other than ResultApi.Success ends the call silently, with nothing saved.
        if (result is ResultApi.Success) {
            // Supplies lastReadTimestamp for the filter below. For example, with lastReadTimestamp
            // 100, messageId "105" is kept and "100" is dropped, because the comparison is strict.
            // A messageId that is not numeric makes toLong throw.
            val data = localRepository.getChatPersistentLocalData(ChatID(chatId))
            // Keeps only attachments whose messageId is above the chat's last-read timestamp,
            // with both sides compared as numbers.
            val messages = result.data.attachmentHistoryApi
                    ?.filter { it.messageId.toLong() > data.lastReadTimestamp }
                    ?.map { it.toDomain() }
                    ?.map {
                        // Turns each domain attachment into a Message, using both of the current
                        // user's ids.
                        Message(MessageBuilder.fromChatMessageLoader(
                                it,
                                currentUser.userId,
                                currentUser.userIdSt3))
                    }
            // messages is null only when attachmentHistoryApi is null. An empty list left after
            // filtering is still passed to the saver.
            if (messages != null) {
                databaseSaver.saveMessagesFromServerResponse(ListMessages.fromList(messages), true, false)
            }
        }
    }
}
