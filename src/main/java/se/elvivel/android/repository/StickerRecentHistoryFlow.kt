/*
 * Turns a flow of sticker rows into a flow of one synthetic StickerPack that carries all those
 * stickers. It emits null instead when the list is empty, with one emission per upstream list.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.db.entity.StickerDbEntity
import se.elvivel.android.domain.Sticker
import se.elvivel.android.domain.Sticker.StickerBuilder
import se.elvivel.android.domain.StickerPack
import se.elvivel.android.domain.StickerPack.StickerPackBuilder

class StickerRecentHistoryFlow(private val flow: Flow<List<StickerDbEntity>>) : Flow<StickerPack?> {
    override suspend fun collect(collector: FlowCollector<StickerPack?>) = flow.collect {
        collector.emit(if (it.isEmpty()) {
            null
        } else {
            StickerPack(
                StickerPackBuilder().also { stickerPack ->
                    stickerPack.id = -100
                    stickerPack.stickers = emptyList()
                    stickerPack.stickers = it.map {
                        Sticker(StickerBuilder(it))
                    }
                })
        })
    }
}
