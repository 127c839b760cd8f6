package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.StickerDbEntity
import se.elvivel.android.db.entity.StickerPackDbEntity

/**
 * A sticker pack with the sticker rows whose sticker_pack_id is the pack's id.
 */
class StickerPackDataDbJoin(
    @Embedded val stickerPack: StickerPackDbEntity,
    @Relation(parentColumn = "id", entityColumn = "stickerPackId")
    val stickers: List<StickerDbEntity>
)
