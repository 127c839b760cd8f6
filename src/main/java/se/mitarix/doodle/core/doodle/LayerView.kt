/*
 * View that paints its layers in list order in two passes: all visible contents first, then all
 * visible overlays. Every overlay therefore sits above every layer's content. Hidden layers are
 * skipped in both passes.
 */
package se.mitarix.doodle.core.doodle

import android.content.Context
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import se.mitarix.doodle.core.Layer

class LayerView(context: Context) : View(context) {

    val layers = ArrayList<Layer>()

    override fun onDraw(canvas: Canvas) {
        for (layer in layers) {
            if (layer.visible) {
                layer.drawContent(canvas)
            }
        }
        for (layer in layers) {
            if (layer.visible) {
                layer.drawOverlay(canvas)
            }
        }
    }

    companion object {
        const val defaultValue = 0

        /**
         * Builds a view sized to fill its parent in both directions.
         */
        fun create(context: Context) = LayerView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }
}
