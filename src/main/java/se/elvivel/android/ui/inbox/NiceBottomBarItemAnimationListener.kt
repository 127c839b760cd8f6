/*
 * Animator update listener that writes an animated Float into one NiceBottomBar item's badge size
 * and redraws the bar.
 */
package se.elvivel.android.ui.inbox

import android.animation.ValueAnimator

class NiceBottomBarItemAnimationListener(
    private val bar: NiceBottomBar,
    private val index: Int,
    private val type: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) = when (type) {
        0 -> {
            // Index must be a valid position in bar.items, because the lookup runs again on every
            // animation frame.
            bar.items[index].badgeSize = animator.animatedValue as Float
            bar.invalidate()
        }
        else -> {
            bar.items[index].badgeSize = animator.animatedValue as Float
            bar.invalidate()
        }
    }
}
