/*
 * An animation listener whose three callbacks all do nothing, so attaching it changes no animation
 * behaviour.
 */
package se.elvivel.android.ui.chatview.views

import android.view.animation.Animation

class FileIconViewEndProgressListener : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {

    }

    override fun onAnimationStart(animation: Animation?) {
    }

}
