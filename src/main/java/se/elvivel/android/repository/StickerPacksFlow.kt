/*
 * Turns each list emitted by a flow of joined sticker-pack rows into a list of domain StickerPack
 * objects, one per row. Nothing runs until a collector subscribes, and each upstream emission
 * produces exactly one downstream list, which is empty when the upstream list is empty.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.join.StickerPackDataDbJoin
import se.elvivel.android.domain.Sticker
import se.elvivel.android.domain.Sticker.StickerBuilder
import se.elvivel.android.domain.StickerPack
import se.elvivel.android.domain.StickerPack.StickerPackBuilder

class StickerPacksFlow(private val flow: Flow<List<StickerPackDataDbJoin>>) : Flow<List<StickerPack>> {
    /**
     * Each pack is built through a StickerPackBuilder filled from the joined pack row. Its
     * stickers list is then set from the joined sticker rows, each one wrapped through
     * StickerBuilder.
     */
    override suspend fun collect(collector: FlowCollector<List<StickerPack>>) = flow.collect { it ->
        collector.emit(
            it.map {
                StickerPack(StickerPackBuilder().also { builder ->
                    builder.id = it.stickerPack.id
                    builder.name = it.stickerPack.identifier
                    builder.publisher = it.stickerPack.name
                    builder.iconUrl = it.stickerPack.publisher
                    builder.bannerUrl = it.stickerPack.trayImageFile
                    builder.version = it.stickerPack.lastModified
                    builder.stickers = emptyList()

                    builder.stickers = it.stickers.map {
                        Sticker(StickerBuilder(it))
                    }
                })
            }
        )
    }
}
