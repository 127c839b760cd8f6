/*
 * Holds one chat user's profile, counters and relationship flags as mutable properties with
 * defaults, so an instance can be built empty and filled field by field. The id property keeps no
 * state of its own: it reads and writes displayName, so setting either one changes both. equals
 * and hashCode cover the same fields, which keeps them consistent for use in sets and maps.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

import org.joda.time.DateTime

@Entity
class ChatUserDbEntity{
companion object{
}

var userId: Long = 0
var name: String? = null

    var conversationId:Long=0
    /**
     * displayName backs id, so the non-null empty default also means a fresh instance has an empty
     * id.
     */
    var displayName: String = ""
    var avatarUrl: String? = null
    var avatarThumbnailUrl: String? = null
    var coverUrl: String? = null
    var coverThumbnailUrl: String? = null
    var lastSeen: Long = 0
    var lastActiveAt: DateTime?=null
    var rank: Int = 0
    var description: String? = null
    var status: String? = null
    var locale: String? = null
    var isOnline: Boolean = false
    var isBlocked: Boolean = false

    var isFollowing: Boolean = false
    var followersCount: Int = 0
    var followingCount: Int = 0
    var isVerified: Boolean = false
    var updatedAt: Long = 0
    var version: Int = 0

    /** The row key, user_in_chat_id, under the name the user factories write it by. */
    var id: String
        get() = displayName
        set(value) { displayName = value }

    // lastActiveAt takes no part in equality or hashing
    override fun equals(other: Any?): Boolean {
        // Same instance: equal at once, with no field checks.
        if (this === other) return true
        // Comparing javaClass, not using is, means a subclass instance never equals a base
        // instance, which keeps equals symmetric.
        if (javaClass != other?.javaClass) return false

        // This cast cannot fail, because the class check above has already passed.
        other as ChatUserDbEntity

        if (userId != other.userId) return false
        if (name != other.name) return false
        if (conversationId != other.conversationId) return false
        if (displayName != other.displayName) return false
        if (avatarUrl != other.avatarUrl) return false
        if (avatarThumbnailUrl != other.avatarThumbnailUrl) return false
        if (coverUrl != other.coverUrl) return false
        if (coverThumbnailUrl != other.coverThumbnailUrl) return false
        if (lastSeen != other.lastSeen) return false
        if (rank != other.rank) return false
        if (description != other.description) return false
        if (status != other.status) return false
        if (locale != other.locale) return false
        if (isOnline != other.isOnline) return false
        if (isBlocked != other.isBlocked) return false
        if (isFollowing != other.isFollowing) return false
        if (followersCount != other.followersCount) return false
        if (followingCount != other.followingCount) return false
        if (isVerified != other.isVerified) return false
        if (updatedAt != other.updatedAt) return false
        if (version != other.version) return false

        return true
    }

    override fun hashCode(): Int {
        // Seeds with userId, then folds in each field in the order equals checks them, with null
        // nullable fields giving 0. For example, userId 1 gives 1, and a null name then makes it
        // 31 * 1 + 0 = 31.
        var result = userId.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + conversationId.hashCode()
        // id is only a view of displayName, so hashing displayName also covers id.
        result = 31 * result + displayName.hashCode()
        result = 31 * result + (avatarUrl?.hashCode() ?: 0)
        result = 31 * result + (avatarThumbnailUrl?.hashCode() ?: 0)
        result = 31 * result + (coverUrl?.hashCode() ?: 0)
        result = 31 * result + (coverThumbnailUrl?.hashCode() ?: 0)
        result = 31 * result + lastSeen.hashCode()
        // Int fields are added directly because an Int's hash is its own value.
        result = 31 * result + rank
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (locale?.hashCode() ?: 0)
        result = 31 * result + isOnline.hashCode()
        result = 31 * result + isBlocked.hashCode()
        result = 31 * result + isFollowing.hashCode()
        result = 31 * result + followersCount
        result = 31 * result + followingCount
        result = 31 * result + isVerified.hashCode()
        result = 31 * result + updatedAt.hashCode()
        result = 31 * result + version
        return result
    }


}
