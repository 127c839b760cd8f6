/*
 * Maps a sticker row for Room and gives it value equality over all four fields, with a hash built
 * from those same fields so equal rows hash alike.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

@Entity
class StickerDbEntity {
    var id: Long = 0
    var stickerPackId: Long = 0
    var url: String? = null
    var thumbnailUrl: String? = null

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val that = o as StickerDbEntity
        return id == that.id && stickerPackId == that.stickerPackId && url == that.url && thumbnailUrl == that.thumbnailUrl
    }

    override fun hashCode(): Int {
        // Folds the 64-bit id into an Int by xoring its high half onto its low half; for example,
        // id = 1L shl 32 hashes to 1.
        var result = (id xor (id ushr 32)).toInt()
        result = 31 * result + (stickerPackId xor (stickerPackId ushr 32)).toInt()
        result = 31 * result + if (url != null) url.hashCode() else 0
        result = 31 * result + if (thumbnailUrl != null) thumbnailUrl.hashCode() else 0
        return result
    }

    companion object
}
