/*
 * Undoable command that removes a layer from a Doodle and remembers the index the Doodle reports.
 * Undo reinserts the layer at that index and back into its view's layer list, then makes it
 * current.
 */
package se.mitarix.doodle.core.doodle

import se.mitarix.doodle.core.ICommand
import se.mitarix.doodle.core.Layer

class RemoveLayerCommand(
    private val mDoodle: Doodle,
    private val mLayer: Layer
) : ICommand {

    private var layerIndex = 0

    override fun execute() {
        // The index returned by removeLayer is kept for undo.
        layerIndex = mDoodle.removeLayer(mLayer)
    }

    override fun undo() {
        val index = layerIndex
        // The current layer id is set to -1 before the list changes and set to the restored index
        // afterwards.
        mDoodle.setCurrentLayerId(-1)

        val layers = mDoodle.layers
        layers.add(index, mLayer)

        // The !! calls throw if removal left the layer without a view or previous layer.
        val view = mLayer.view!!
        val previousLayer = mLayer.previousLayer!!

        mLayer.view = view

        // Reinsert the layer into the view's layer list
        val viewLayers = view.layers
        // The layer goes in at the previous layer's position, or at the end if that layer is no
        // longer in the view.
        val viewIndex = viewLayers.indexOf(previousLayer)
        viewLayers.add(
            if (viewIndex == -1) viewLayers.size else viewIndex,
            mLayer
        )

        mDoodle.setCurrentLayerId(index)
    }

    override fun canMerge(): Boolean {
        return false
    }
}
