/*
 * Reacts to player controller visibility changes for one of two screens, chosen by kind. For an
 * embedded video fragment, its view model is told the new state. For a full video activity, the
 * system bars and action bar are shown or hidden along with the controls.
 */
package se.elvivel.android.imagesviewer

import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.google.android.exoplayer2.ui.PlayerControlView
import se.elvivel.android.ui.videoplayer.VideoPlayerActivity

class VisibilityChangeListener(val target: Any, val kind: Int) : PlayerControlView.VisibilityListener
{
    override fun onVisibilityChange(visibility: Int) {
        // A kind of 0 requires target to be a VideoVisualizerFragment, and any other value
        // requires a VideoPlayerActivity; a mismatch fails the cast with ClassCastException.
        when(kind) {
            0 -> {
                val videoVisualizerFragment = target as VideoVisualizerFragment
                val videoVisualizerFragmentVM = videoVisualizerFragment.viewModel
                val visible = visibility == View.VISIBLE
                val playing = videoVisualizerFragment.player.isPlaying
                // The first argument is true when the controls are hidden, and it is paired with
                // whether the player is currently playing.
                videoVisualizerFragmentVM.updateControlsVisibility(!visible, playing)
            }
            else -> {
                val videoPlayerActivity = target as VideoPlayerActivity
                if (visibility == View.VISIBLE) {
                    WindowCompat.setDecorFitsSystemWindows(videoPlayerActivity.window, true)
                    val windowInsetsController = WindowInsetsControllerCompat(videoPlayerActivity.window, videoPlayerActivity.viewBinding.root)
                    // 7 = status bars | navigation bars | caption bar
                    windowInsetsController.show(7)
                    val actionBar: ActionBar? = videoPlayerActivity.supportActionBar
                    if (actionBar != null) {
                        actionBar.show()
                    }
                } else {
                    videoPlayerActivity.hideSystemBars()
                }
            }
        }
    }
}
