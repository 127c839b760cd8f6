/*
 * A suggested chat with a key, a title, an avatar URL and a numeric value taken from the entity's
 * image id. Construction rejects a blank key, and equality uses the key alone.
 */
package se.elvivel.android.domain

import java.io.Serializable
import se.elvivel.android.db.entity.SuggestedChatDbEntity

class SuggestedChat(builder: SuggestedChatBuilder) : Serializable {

    val key: String
    val title: String
    val avatarUrl: String
    val updatedAt: Long

    init {
        // A null key in the entity becomes "" in the builder, so it also fails here with
        // RuntimeException.
        if (builder.key.isBlank()) {
            throw RuntimeException("Invalid SuggestedChat key")
        }
        key = builder.key
        title = builder.title
        avatarUrl = builder.avatarUrl
        updatedAt = builder.updatedAt
    }

    /**
     * Null text fields are replaced with empty strings, so only the key check in init can reject
     * an entity.
     */
    class SuggestedChatBuilder(entity: SuggestedChatDbEntity) {
        val key: String = entity.key ?: ""
        val title: String = entity.title ?: ""
        val avatarUrl: String = entity.imageUrl ?: ""
        // The avatar image's id, which chat creation sends back as the group image.
        val updatedAt: Long = entity.imageId
    }

    /**
     * Two chats with the same key are equal even if their titles or avatars differ, so sets and
     * maps keep only one of them.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SuggestedChat) return false

        if (key != other.key) return false

        return true
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }

    companion object {

        /**
         * Shortcut that builds the builder and the chat in one step; it throws in the same cases
         * as the constructor.
         */
        fun fromEntity(entity: SuggestedChatDbEntity) = SuggestedChat(SuggestedChatBuilder(entity))
    }
}
