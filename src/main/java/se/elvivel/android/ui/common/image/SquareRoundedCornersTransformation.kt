/*
 * Glide bitmap transformation that center-crops the image to a square and paints it with rounded
 * corners into a pooled bitmap. It then draws a thin light border just inside the edge. The
 * radius, stroke width and color are fixed fields that feed the cache key, equals and hashCode, so
 * Glide treats all instances as the same transformation.
 */
package se.elvivel.android.ui.common.image

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

/**
 * A [com.bumptech.glide.load.Transformation] to crop images in a rounded square (round corners, default radius = 25)
 *
 */
class SquareRoundedCornersTransformation : BitmapTransformation() {

    private val cornerRadius = 25
    private val strokeWidth = 2
    private val strokeColor = Color.rgb(230, 230, 230)

    /**
     * The key is hashed into the disk cache key, so changing any of the three values produces new
     * cache entries instead of reusing old ones.
     */
    private val cacheKey = "se.elvivel.android.SquareRoundedCornersTransformation.$cornerRadius.$strokeWidth.$strokeColor"
    private val cacheKeyBytes = cacheKey.toByteArray(Key.CHARSET)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(cacheKeyBytes)
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height

        // The result edge is the shorter source side, whatever outWidth and outHeight are: a
        // 300x200 source gives size 200 with x = 50 and y = 0.
        val size = if (width > height) height else width

        val x = (toTransform.width - size) / 2
        val y = (toTransform.height - size) / 2

        val squared = Bitmap.createBitmap(toTransform, x, y, size, size)

        // Glide's BitmapPool.get returns a bitmap with transparent pixels, so the area outside the
        // rounded corners stays transparent.
        val result = pool.get(size, size, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(result)
        val paint = Paint().apply {
            shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            isAntiAlias = true
        }

        val sizeF = size.toFloat()
        val rectF = RectF(0f, 0f, sizeF, sizeF)
        canvas.drawRoundRect(rectF, cornerRadius.toFloat(), cornerRadius.toFloat(), paint)

        //add border
        if (strokeWidth > 0) {
            val paintBorder = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = strokeColor
                style = Paint.Style.STROKE
                strokeWidth = this@SquareRoundedCornersTransformation.strokeWidth.toFloat()
            }
            // Half the stroke lies on each side of the path, so insetting by half the width keeps
            // it inside the bitmap: a width of 2 draws from 1 to size - 1.
            val strokeHalfWidth = strokeWidth / 2f
            canvas.drawRoundRect(
                RectF(
                    strokeHalfWidth,
                    strokeHalfWidth,
                    sizeF - strokeHalfWidth,
                    sizeF - strokeHalfWidth
                ),
                cornerRadius.toFloat(),
                cornerRadius.toFloat(),
                paintBorder
            )
        }

        return result
    }

    override fun equals(other: Any?): Boolean {
        return other is SquareRoundedCornersTransformation
                && other.cornerRadius == cornerRadius && other.strokeWidth == strokeWidth && other.strokeColor == strokeColor
    }

    /**
     * Equal instances have the same fields and key, so they get equal hashes.
     */
    override fun hashCode(): Int {
        return cacheKey.hashCode() + cornerRadius * 1000 + strokeWidth * 100 + strokeColor
    }
}
