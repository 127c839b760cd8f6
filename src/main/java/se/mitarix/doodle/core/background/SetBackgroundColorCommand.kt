/*
 * Undoable command that replaces the background with a solid colour, dropping any bitmap. Undo
 * rebuilds the layer from earlier history.
 */
package se.mitarix.doodle.core.background

import se.mitarix.doodle.core.Layer
import se.mitarix.doodle.core.LayerCommand

class SetBackgroundColorCommand(
    private val layer: BackgroundImageLayer,
    private val color: Int
) : LayerCommand() {

    override fun execute() {
        // The old bitmap is recycled, so undo cannot reuse it and relies on replaying earlier
        // commands.
        layer.bitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }

        layer.bitmap = null
        layer.backgroundColor = this@SetBackgroundColorCommand.color
        layer.invalidateView()
    }

    override fun undo() {
        // Undo replays earlier layer commands and then forces a redraw.
        replayEarlierCommands()
        layer.invalidateView()
    }

    override fun getLayer(): Layer {
        return layer
    }
}
