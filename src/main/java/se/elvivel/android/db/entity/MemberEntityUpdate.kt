/*
 * Room-annotated partial member row that carries an id, a display name and an optional avatar
 * link, with value equality, hashing and toString over these three fields.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

@Entity
class MemberEntityUpdate(
        val id: String,
        val displayName: String,
        val avatarUrl: String?) {

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + displayName.hashCode()
        // A null avatarUrl adds 0, so two updates without an avatar that share id and displayName
        // hash alike and compare equal.
        result = 31 * result + (avatarUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MemberEntityUpdate(id=$id, displayName=$displayName, avatarUrl=$avatarUrl)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MemberEntityUpdate) return false

        if (id != other.id) return false
        if (displayName != other.displayName) return false
        if (avatarUrl != other.avatarUrl) return false

        return true
    }
}
