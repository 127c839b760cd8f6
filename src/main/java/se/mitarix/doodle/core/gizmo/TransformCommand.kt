/*
 * Stores an absolute transform for one ObjectLayer and applies it through applyTransform, so
 * repeated execute calls give the same result. The targets are mutable so that a drag can edit the
 * last command and re-execute it.
 */
package se.mitarix.doodle.core.gizmo

import se.mitarix.doodle.core.Layer
import se.mitarix.doodle.core.LayerCommand

class TransformCommand(
    mLayer: ObjectLayer,
    var targetX: Float,
    var targetY: Float,
    var targetRotation: Float,
    var targetScale: Float,
    canMerge: Boolean
) : LayerCommand() {
    private val layer: ObjectLayer
    private val canMerge: Boolean
    override fun execute() {
        layer.applyTransform(
            targetX,
            targetY,
            targetRotation,
            targetScale
        )
    }

    /**
     * Saves the transform held before the replay, calls replayEarlierCommands, then animates over
     * 15 frames from whatever the replay left toward the saved values.
     */
    override fun undo() {
        layer.apply {
            val bufferX: Float
            = posX
            val bufferY = posY
            val bufferRotation = rotation
            val bufferScale = scale
            replayEarlierCommands()
            // Animate to this command if possible.
            animateTo(
                bufferX, bufferY, bufferRotation,
                bufferScale
            )
        }
    }

    /**
     * Both constructions in ObjectLayer pass false.
     */
    override fun canMerge(): Boolean {
        return canMerge
    }

    override fun getLayer(): Layer {
        return layer
    }

    init {
        this.layer = mLayer
        this.canMerge =
                canMerge
    }
}
