/*
 * An immutable sticker pack copied from a builder whose fields are all optional apart from id and
 * version, which default to 0. Equality and hashing cover every field, including the sticker list.
 */
package se.elvivel.android.domain

import java.io.Serializable

class StickerPack(builder: StickerPackBuilder) : Serializable {

    val id = builder.id
    val name = builder.name
    val publisher = builder.publisher
    val iconUrl = builder.iconUrl
    val bannerUrl = builder.bannerUrl
    /**
     * Holds the builder's list reference as it is; when it is non-null, equality compares the
     * lists element by element using Sticker.equals.
     */
    val stickers = builder.stickers
    val version = builder.version

    class StickerPackBuilder() {
        var id: Long = 0L
        var name: String? = null
        var publisher: String? = null
        var iconUrl: String? = null
        var bannerUrl: String? = null
        var version: Long = 0L
        var stickers: List<Sticker>? = null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StickerPack) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (publisher != other.publisher) return false
        if (iconUrl != other.iconUrl) return false
        if (bannerUrl != other.bannerUrl) return false
        // Two packs whose stickers are both null count as equal here; a null list never equals a
        // non-null one.
        if (stickers != other.stickers) return false
        if (version != other.version) return false

        return true
    }

    /**
     * Uses the same fields as equals, and each null field adds 0, so equal packs hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (publisher?.hashCode() ?: 0)
        result = 31 * result + (iconUrl?.hashCode() ?: 0)
        result = 31 * result + (bannerUrl?.hashCode() ?: 0)
        result = 31 * result + (stickers?.hashCode() ?: 0)
        result = 31 * result + version.hashCode()
        return result
    }


}
