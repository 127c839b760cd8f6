/*
 * Room row for a sticker pack, kept in mutable properties. Hand-written equals and hashCode
 * compare all seven properties, so equal values match in sets and maps.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class StickerPackDbEntity {
    @PrimaryKey
    var id: Long = 0

    var identifier: String? = null
    var name: String? = null
    var publisher: String? = null

    var trayImageFile: String? = null
    var lastModified: Long = 0
    var version: Int? = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes rather than using is means a subclass instance never equals
        // this class.
        if (javaClass != other?.javaClass) return false

        other as StickerPackDbEntity

        if (id != other.id) return false
        if (identifier != other.identifier) return false
        if (name != other.name) return false
        if (publisher != other.publisher) return false
        if (trayImageFile != other.trayImageFile) return false
        if (lastModified != other.lastModified) return false
        if (version != other.version) return false

        return true
    }

    /**
     * Hashes the same fields equals compares, with null as 0; changing any var after the object is
     * stored as a hash key leaves it under the old hash.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (identifier?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (publisher?.hashCode() ?: 0)
        result = 31 * result + (trayImageFile?.hashCode() ?: 0)
        result = 31 * result + lastModified.hashCode()
        result = 31 * result + (version?.hashCode() ?: 0)
        return result
    }

    companion object
}
