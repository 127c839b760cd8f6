/*
 * Implements every Animation.AnimationListener callback with an empty body, so registering it
 * leaves the animation's start, repeat and end unaffected.
 */
package se.elvivel.android.ui.chatview.views

import android.view.animation.Animation

class FileIconViewStartProgressListener : Animation.AnimationListener {

    override fun onAnimationRepeat(animation: Animation?) {
        //Do nothing.
    }

    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationEnd(p0: Animation?) {
    }

}
