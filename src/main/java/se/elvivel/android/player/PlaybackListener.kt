/*
 * Tracks one audio item's ExoPlayer state. On the first STATE_READY it starts the proximity
 * manager, marks the item as playing, publishes the status and starts progress tracking. On
 * STATE_ENDED or on an error it resets the status, publishes it, stops the proximity manager and
 * cancels the ticker.
 */
package se.elvivel.android.player

import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player

internal class PlaybackListener(private val player: SoundForwardPlayer, private val audioId: Long) : Player.Listener {
    /**
     * Set only inside the lock, and nothing here clears it, so later READY transitions skip the
     * start block.
     */
    var started = false

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            synchronized(this) {
                // Checking and setting under the same lock lets only one caller run the start
                // block.
                if (started) return
                started = true
                player.proximityManager.start()
                val status = player.getOrCreateStatus(audioId)
                status.isPlaying = true
                status.isStopped = false
                player.publishProgress()
            }
            player.startProgressTracking()
        } else if (playbackState == Player.STATE_ENDED) {
            player.resetStatus()
            player.publishProgress()
            player.proximityManager.stop()
            player.progressTicker?.cancel()
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        player.resetStatus()
        player.publishProgress()
        player.proximityManager.stop()
        player.progressTicker?.cancel()
    }
}
