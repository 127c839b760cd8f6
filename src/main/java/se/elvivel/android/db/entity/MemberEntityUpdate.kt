package se.elvivel.android.db.entity

import androidx.room.Entity

@Entity
class MemberEntityUpdate(
        val id: String,
        val name: String,
        val avatarThumbnailUrl: String?) {

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (avatarThumbnailUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MemberEntityUpdate(id=$id, name=$name, avatarThumbnailUrl=$avatarThumbnailUrl)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MemberEntityUpdate) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (avatarThumbnailUrl != other.avatarThumbnailUrl) return false

        return true
    }
}
