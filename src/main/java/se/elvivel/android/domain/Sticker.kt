/*
 * An immutable sticker with an id, an image URL and a thumbnail URL, built from a builder that is
 * filled by hand or from a database entity. Equality and hashing use all three fields.
 */
package se.elvivel.android.domain

import java.io.Serializable
import se.elvivel.android.db.entity.StickerDbEntity

/**
 * If the builder's URLs were never assigned, reading them here throws
 * UninitializedPropertyAccessException.
 */
class Sticker(builder: StickerBuilder) : Serializable {

    val id: Long = builder.id
    val imageUrl: String = builder.imageUrl
    val thumbnailUrl: String = builder.thumbnailUrl

    class StickerBuilder() {
        var id: Long = 0L
        lateinit var imageUrl: String
        lateinit var thumbnailUrl: String

        constructor(stickerDbEntity: StickerDbEntity) : this() {
            id = stickerDbEntity.id
            // The !! operators throw NullPointerException when the entity has no URL or no
            // thumbnail URL.
            imageUrl = stickerDbEntity.url!!
            thumbnailUrl = stickerDbEntity.thumbnailUrl!!
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Sticker) return false

        if (id != other.id) return false
        if (imageUrl != other.imageUrl) return false
        if (thumbnailUrl != other.thumbnailUrl) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + imageUrl.hashCode()
        result = 31 * result + thumbnailUrl.hashCode()
        return result
    }
}
