/*
 * Animator update listener for NiceBottomBar: type 0 writes a Float into the indicator position
 * and redraws, while any other type writes an Int into the indicator color.
 */
package se.elvivel.android.ui.inbox

import android.animation.ValueAnimator

class NiceBottomBarAnimationListener(private val bar: NiceBottomBar, private val type: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) = when (type) {
        0 -> {
            bar.indicatorX = animator.animatedValue as Float; bar.invalidate()
        }
        else -> {
            bar.indicatorColor = animator.animatedValue as Int
        }
    }
}
