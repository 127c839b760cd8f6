/*
 * Wraps an ExoPlayer so that play, pause, setPlayWhenReady and stop also update the AudioStatus
 * stored for currentAudioId in the shared map, then push a snapshot to the state flow. While
 * playing, a ticker loop copies the player position into that status on each tick. The proximity
 * manager gets this player, and PlaybackListener starts and stops it.
 */
package se.elvivel.android.player

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ForwardingPlayer
import java.io.Serializable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import se.mitarix.utils.TimerProvider

/**
 * Forwarding player that publishes the playback status of each audio message
 * and drives the ear piece proximity handling.
 */
class SoundForwardPlayer(
    val exoPlayer: ExoPlayer,
    private val progressStateFlow: MutableStateFlow<Map<Long, SoundForwardPlayer.AudioStatus>>,
    private val audioMessageStatusMap: LinkedHashMap<Long, AudioStatus>,
    private val timerProvider: TimerProvider,
    lifecycleOwner: LifecycleOwner,
    context: Context,
) : ForwardingPlayer(exoPlayer), CoroutineScope {

    override val coroutineContext = Dispatchers.IO + Job()

    /**
     * Key for every status update here. stop() sets it back to 0, so any later update goes to the
     * entry keyed 0.
     */
    var currentAudioId: Long = 0
    /**
     * Cancelling this channel ends the for loop in startProgressTracking.
     */
    var progressTicker: ReceiveChannel<Unit>? = null

    val proximityManager = EarPeaceProximityManager(
        context,
        this,
        lifecycleOwner,
    )

    /**
     * When true, the status is marked playing and publishing happens on ticks. When false, it is
     * paused but not stopped, ticking ends and the status is published at once.
     */
    override fun setPlayWhenReady(playWhenReady: Boolean) {
        super.setPlayWhenReady(playWhenReady)
        if (playWhenReady) {
            getOrCreateStatus(currentAudioId).apply {
                isPlaying = true
                isStopped = false
            }
            startProgressTracking()
        } else {
            getOrCreateStatus(currentAudioId).apply {
                isPlaying = false
                isStopped = false
            }
            progressTicker?.cancel()
            publishProgress()
        }

    }

    // Stores a fresh copy so every published map holds new status instances.
    fun getOrCreateStatus(audioId: Long): AudioStatus = (audioMessageStatusMap[audioId]?.copy() ?: AudioStatus()).also {
        // The copy replaces the stored entry, so callers mutate a new instance while the last
        // published snapshot keeps the old one.
        audioMessageStatusMap[audioId] = it
    }

    fun startProgressTracking() {
        // The previous loop ends when its channel is cancelled, so only the newest ticker feeds
        // updates from here.
        progressTicker?.cancel()
        val ticker = timerProvider.ticker(200, 0)
        progressTicker = ticker
        // Runs on Main instead of the scope's IO dispatcher.
        launch(Dispatchers.Main) {
            for (tick in ticker) {
                val currentPosition = exoPlayer.currentPosition
                getOrCreateStatus(currentAudioId).apply {
                    timeMilliseconds = currentPosition
                }

                publishProgress()
            }
        }
    }

    /**
     * Does not publish, so callers follow it with publishProgress.
     */
    fun resetStatus() {
        getOrCreateStatus(currentAudioId).apply {
            isPlaying = false
            isStopped = true
            timeMilliseconds = 0
        }
    }

    fun publishProgress() {
        // This is a copy, so later puts don't alter the published value. StateFlow skips equal
        // values, so a second identical pause emits nothing.
        val map = audioMessageStatusMap.toMap()
        progressStateFlow.value = map
    }

    override fun pause() {
        super.pause()
        getOrCreateStatus(currentAudioId).apply {
            isPlaying = false
            isStopped = false
        }
        progressTicker?.cancel()
        publishProgress()

    }

    override fun play() {
        super.play()
        getOrCreateStatus(currentAudioId).apply {
            isPlaying = true
            isStopped = false
        }
        startProgressTracking()
    }

    override fun stop() {
        super.stop()
        // Ticking, reset and publish all act on the old id before it is cleared.
        progressTicker?.cancel()
        resetStatus()
        publishProgress()
        currentAudioId = 0
    }

    data class AudioStatus(
        var isPlaying: Boolean,
        var isStopped: Boolean,
        var timeMilliseconds: Long
    ): Serializable {
        /**
         * Default for an unseen id: not playing, stopped, at time 0.
         */
        constructor() : this(false, true, 0)
    }

}
