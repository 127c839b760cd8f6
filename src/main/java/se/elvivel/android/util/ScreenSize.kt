/*
 * Holds the device's real display size in pixels, measured once from the window manager's default
 * display, and shares one instance through the companion. Later lookups reuse that instance and
 * swap width and height whenever the landscape resource flag disagrees with the stored
 * orientation. This lets isLandscape follow the current configuration without measuring again.
 */
package se.elvivel.android.util

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import se.elvivel.android.R
import java.io.Serializable

class ScreenSize(context: Context) : Serializable {

    companion object {
        private var instance: ScreenSize? = null

        // An existing instance is re-oriented to match the current configuration
        fun getInstance(context: Context) = instance?.updateDevice(context) ?: ScreenSize(context).also { instance = it }

        private fun ScreenSize.updateDevice(context: Context) = apply {
            when {
                // Example: a stored 1080x2340 with the landscape flag set has width < height, so
                // the values swap to 2340x1080. An orientation that already matches the flag
                // leaves both untouched.
                context.resources.getBoolean(R.bool.device_landscape) && width < height -> {
                    val temp = height
                    height = width
                    width = temp
                }
                !context.resources.getBoolean(R.bool.device_landscape) && width > height -> {
                    val temp = height
                    height = width
                    width = temp
                }
            }
        }
    }

    val isTablet by lazy { context.resources.getBoolean(R.bool.device_tablet) }

    fun isLandscape() = width > height

    var width: Int
    var height: Int

    init {
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        Point().also { display.getRealSize(it) }.let {
            width = it.x
            height = it.y
        }
    }

    override fun toString() = "ScreenSize[${width}x${height}]"
}
