/*
 * Undoable command that decodes an image file, scales it to cover the layer's offset area, centres
 * it through the layer matrix, and swaps it in for the current background. Undo rebuilds the layer
 * by replaying earlier history.
 */
package se.mitarix.doodle.core.background

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import se.mitarix.doodle.core.Layer
import se.mitarix.doodle.core.LayerCommand

class SetBackgroundImageCommand(
    private val layer: BackgroundImageLayer,
    private val mUri: Uri
) : LayerCommand() {

    override fun execute() {
        val newBitmap = try {
            val bitmap = BitmapFactory.decodeFile(mUri.toString().replace("file://".toRegex(), ""))
            val width = layer.offsetX
            val height = layer.offsetY
            // The larger ratio makes the image cover both dimensions. Example: target 1000x500 and
            // bitmap 500x500 give ratios 2 and 1, so 1000x1000 results, shifted by (0,-250).
            val fillRatio = (width / bitmap.width.toFloat()).coerceAtLeast(height / bitmap.height.toFloat())

            val scaledWidth = fillRatio * bitmap.width
            val scaledHeight = fillRatio * bitmap.height
            // The centring shift is added on top of whatever the matrix already holds.
            layer.matrix.postTranslate((width - scaledWidth) / 2, (height - scaledHeight) / 2)
            Bitmap.createScaledBitmap(bitmap, scaledWidth.toInt(), scaledHeight.toInt(), true)
        } catch (ignored: Exception) { null } ?: return

        // Clearing the colour is required because drawContent prefers a colour over the bitmap.
        layer.backgroundColor = null

        layer.bitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }

        layer.bitmap = newBitmap

        layer.invalidateView()
    }

    override fun undo() {
        replayEarlierCommands()
        layer.invalidateView()
    }

    override fun getLayer(): Layer {
        return layer
    }
}
