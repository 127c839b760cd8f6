/*
 * Undoable command that adds an ObjectLayer to a Doodle on execute and removes the same layer on
 * undo.
 */
package se.mitarix.doodle.core.doodle

import se.mitarix.doodle.core.ICommand
import se.mitarix.doodle.core.gizmo.ObjectLayer

class AddLayerCommand(
    private val mDoodle: Doodle,
    val layer: ObjectLayer
) : ICommand {

    override fun execute() {
        mDoodle.addLayer(layer)
    }

    override fun undo() {
        mDoodle.removeLayer(layer)
    }

    override fun canMerge(): Boolean {
        return false
    }
}
