/*
 * Sets the given ScrollToBottomButton to GONE once the animation it listens to ends, so the button
 * stops taking layout space.
 */
package se.elvivel.android.ui.chatview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class HideAnimatorListener(private val button: ScrollToBottomButton) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        button.visibility = View.GONE
    }
}
