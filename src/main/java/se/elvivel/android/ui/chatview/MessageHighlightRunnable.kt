/*
 * Flashes a message row by animating the background of its content from one highlight colour to
 * another over two seconds.
 */
package se.elvivel.android.ui.chatview

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import androidx.core.content.ContextCompat
import se.elvivel.android.R
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.RowMessageViewHolderBase

class MessageHighlightRunnable(val activity: ChatViewActivity, val position: Int) : Runnable {
	/**
	 * Does nothing if the row at position is not laid out, is not a RowMessageViewHolderBase, or
	 * has no contentContainer.
	 */
	override fun run() {
		(activity.viewBinding.listMessages.findViewHolderForAdapterPosition(position) as? RowMessageViewHolderBase)?.let { holder ->
			holder.contentContainer?.let {

				val colorFrom = ContextCompat.getColor(it.context, R.color.highlightColorFrom)
				val colorTo = ContextCompat.getColor(it.context, R.color.highlightColorTo)

				val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), colorFrom, colorTo)
				colorAnimation.duration = 2000
				colorAnimation.addUpdateListener { animator: ValueAnimator ->
					(animator.animatedValue as Int).let(it::setBackgroundColor)
				}
				colorAnimation.start()
				// Stored on the holder after start, replacing any animator kept there before.
				holder.highlightAnimator = colorAnimation
			}
		}
	}
}
