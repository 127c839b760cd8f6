/*
 * Immutable snapshot of per-chat local state (read and sync timestamps, draft text and pin flag),
 * copied from a mutable Builder. fromDbEntity fills a Builder from a stored entity and builds the
 * snapshot. A Builder starts with zero timestamps, no draft and not pinned, so any field left
 * unset keeps those values.
 */
package se.elvivel.android.domain

import se.elvivel.android.db.entity.ChatLocalPersistentDataDbEntity
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.util.extensions.isNotNullOrBlank

/**
 * The builder stays reachable through this property, but the fields below are copied once in init
 * and do not follow later builder changes.
 */
class ChatPersistentLocalData constructor(val builder: ChatPersistentLocalData.Builder) {
    val chatId: ChatID
    val lastReadTimestamp: Long
    val lastSyncTimestamp: Long
    val draftText: String?
    val pinned: Boolean

    init {
        this.chatId = builder.chatID
        this.lastReadTimestamp = builder.lastReadTimestamp
        this.lastSyncTimestamp = builder.lastSyncTimestamp
        this.draftText = builder.draftText
        this.pinned = builder.pinned
    }

    class Builder constructor(val chatID: ChatID) {
        var lastReadTimestamp: Long = 0
        var lastSyncTimestamp: Long = 0
        var draftText: String? = null
        var pinned: Boolean = false
    }

    companion object {
        fun fromDbEntity(chatLocalPersistentDataDbEntity: ChatLocalPersistentDataDbEntity): ChatPersistentLocalData {

            val builder = ChatPersistentLocalData.Builder(ChatID(chatLocalPersistentDataDbEntity.chatId))
            builder.lastReadTimestamp = chatLocalPersistentDataDbEntity.lastReadTimestamp
            builder.lastSyncTimestamp = chatLocalPersistentDataDbEntity.lastSyncTimestamp
            // Null or blank drafts become null, so callers only need a null check.
            builder.draftText = chatLocalPersistentDataDbEntity.draftText.takeIf { it.isNotNullOrBlank() }
            // The entity stores pinned as a number; any positive value means pinned, while zero or
            // negative means not pinned.
            builder.pinned = chatLocalPersistentDataDbEntity.pinned > 0
            return ChatPersistentLocalData(builder)
        }
    }
}
