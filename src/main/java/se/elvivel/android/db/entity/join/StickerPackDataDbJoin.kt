package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation
import se.elvivel.android.db.entity.SinglePictureDbEntity
import se.elvivel.android.db.entity.StickerPackDbEntity

/**
 * Stickers go through StickerPackStickerDbJoin: its stickerPackId is matched to the pack's
 * imageId, and its imageId to each picture's sinlgePictureId.
 */
class StickerPackDataDbJoin(
    @Embedded val stickerPack: StickerPackDbEntity,
    @Relation(
        entity = SinglePictureDbEntity::class,
        entityColumn = "sinlgePictureId",
        parentColumn = "imageId",
        associateBy = Junction(
            value = StickerPackStickerDbJoin::class,
            parentColumn = "stickerPackId",
            entityColumn = "imageId"
        )
    )
    val stickers: List<SinglePictureDbEntity>
)
