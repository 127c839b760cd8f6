/*
 * Makes ViewPager2 side pages peek in by shifting them toward the centre, shrinking them and
 * fading them in proportion to their offset.
 */
package se.elvivel.android.ui.community.list

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import se.mitarix.utils.dpToPx
import kotlin.math.abs

class ZoomOutPageTransformer : ViewPager2.PageTransformer {
	override fun transformPage(page: View, position: Float) {
		// For each unit of position the page moves 33 dp back toward the centre.
		val pageOffset = 33.dpToPx(page.context).toFloat() * position

		page.translationX = -pageOffset

		val scaleFactor = 0.8f
		val pageHeight = 1f

		// Both branches equal 1 − 0.2·|position|. At ±0.5 the scale and alpha are 0.9, and at ±1
		// they are 0.8.
		val scaleFactorV = if (position < 0) pageHeight + position * (1 - scaleFactor) else pageHeight - position * (1 - scaleFactor)
		val alpha = if (position < 0) pageHeight + position * (1 - scaleFactor) else pageHeight - position * (1 - scaleFactor)

		// Set scale and alpha
		page.scaleX = scaleFactorV
		page.scaleY = scaleFactorV
		// Pivoting on the bottom corner nearest the centre page keeps shrinking neighbours
		// anchored beside it.
		if (position < 0) {
			page.pivotX = page.width.toFloat()
			page.pivotY = page.height.toFloat()
		} else {
			page.pivotX = 0f
			page.pivotY = page.height.toFloat()
		}
		page.alpha = abs(alpha)
	}
}
