/*
 * Base for undoable commands bound to one layer, with merging turned off. Undo works by resetting
 * the layer and re-executing the earlier commands for the same layer from the shared history.
 */
package se.mitarix.doodle.core

abstract class LayerCommand: ICommand {

    override fun canMerge(): Boolean {
        return false
    }

    abstract fun getLayer(): Layer

    // Rebuilds the layer by replaying its recorded commands up to this one
    fun replayEarlierCommands() {
        val layer = getLayer()
        // Replay iterates over a copy, so it runs over a fixed snapshot of the history.
        val commands = layer.history?.commands?.let { ArrayList<ICommand>(it) }

        // The layer is emptied first, so replay starts from a blank state.
        layer.clear()

        commands?.let {
            for (command in commands) {
                if (command is LayerCommand && command.getLayer() === layer) {
                    // Reaching this command ends replay, leaving it and later commands unapplied.
                    // If this command is not in the history, every command for the layer is
                    // replayed.
                    if (command != this) {
                        command.execute()
                    } else {
                        return
                    }
                }
            }
        }
    }
}
