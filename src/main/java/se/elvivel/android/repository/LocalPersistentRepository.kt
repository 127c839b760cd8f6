/*
 * Turns rows from the local DAO into ChatPersistentLocalData domain objects and writes changes
 * back through the same DAO. Reads for a chat with no row get a default object with zero
 * timestamps, no draft and no pin. Draft saves run in the background on this repository's own IO
 * scope, and the flow variant converts each row as the DAO emits it.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import se.elvivel.android.db.LocalPersistentDb
import se.elvivel.android.db.entity.ChatLocalPersistentDataDbEntity
import se.elvivel.android.domain.ChatPersistentLocalData
import se.elvivel.android.domain.chat.ChatID
import kotlin.coroutines.CoroutineContext

/**
 * Stores local-only chat data such as text drafts and read or sync timestamps.
 */
class LocalPersistentRepository(val db: LocalPersistentDb) : CoroutineScope {

    /**
     * Every launch from this repository runs on the IO dispatcher under this one Job.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + Job()

    suspend fun getAllChatPersistentLocalData(): MutableMap<Long, ChatPersistentLocalData> {
        val chatLocalDataMap = hashMapOf<Long, ChatPersistentLocalData>()

        val localDataList = db.localDataDao.getAll()
        if (localDataList.isEmpty()) {
            return chatLocalDataMap
        }

        for (localData in localDataList) {
            // Entries are keyed by the row's chatId, so if two rows share an id, the later row
            // replaces the earlier one.
            chatLocalDataMap[localData.chatId] = ChatPersistentLocalData.fromDbEntity(localData)
        }

        return chatLocalDataMap
    }

    /**
     * This is not a suspend function, so the DAO lookup runs on the caller's thread.
     */
    fun getChatPersistentLocalData(chatID: ChatID): ChatPersistentLocalData {
        val localData = db.localDataDao.getById(chatID.value)
        if (localData == null) {
            val builder = ChatPersistentLocalData.Builder(chatID)
            builder.lastReadTimestamp = 0L
            builder.lastSyncTimestamp = 0L
            builder.draftText = null
            builder.pinned = false
            return ChatPersistentLocalData(builder)
        }
        return ChatPersistentLocalData.fromDbEntity(localData)
    }

    suspend fun saveChatPersistentLocalData(chatID: ChatID) {
        // Starts from the stored row, or the defaults if none exists, keeps its timestamps and
        // draft, and forces pinned to false before the upsert.
        val builder = getChatPersistentLocalData(chatID).builder
        builder.pinned = false
        val localPersistentData = ChatPersistentLocalData(builder)
        db.localDataDao.upsert(ChatLocalPersistentDataDbEntity.fromDomain(localPersistentData))
    }

    fun saveChatTextDraft(chatID: ChatID, text: String) {
        // Returns at once, so a read made right after this call may not yet see the new draft.
        launch {
            db.localDataDao.updateValue(chatID.value, text)
        }
    }

    fun getChatLocalDataFlow(chatID: ChatID): Flow<ChatPersistentLocalData?> {
        // A null emission means no row exists for this chat, and it stays null.
        return db.localDataDao.getByIdFlow(chatID.value).mapOnNotNull {
            ChatPersistentLocalData.fromDbEntity(it)
        }
    }

    /** Applies [transform] to non-null values and passes nulls through. */
    private inline fun <T, R> Flow<T?>.mapOnNotNull(crossinline transform: suspend (T) -> R): Flow<R?> {
        return flow {
            collect { value ->
                emit(value?.let { transform(it) })
            }
        }
    }
}
