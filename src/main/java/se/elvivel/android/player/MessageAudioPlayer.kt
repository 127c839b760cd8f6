/*
 * Keeps one player for voice messages and decides, on each play request, whether to pause, resume
 * or replace it. A tap on the message that is playing pauses it, and a tap on the loaded message
 * while it is paused resumes it. Any other request tears the old player down and builds a new
 * ExoPlayer that reads through the cache data source. The same playerMap and playerMapState
 * instances are handed to each new SoundForwardPlayer, so they outlive a replacement.
 * showNotification, taken from the last full start, decides whether a resume also starts the
 * notification service.
 */
package se.elvivel.android.player

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import kotlinx.coroutines.flow.MutableStateFlow
import se.mitarix.utils.TimerProvider
import se.elvivel.android.file.CacheExoPlayer
import se.elvivel.android.util.extensions.startForegroundServiceCompat

class MessageAudioPlayer(
    application: Application,
    private val cacheExoPlayer: CacheExoPlayer,
    private val timerProvider: TimerProvider,
    private val lifecycleOwner: ProcessLifecycleOwner
) {

    private val context: Context = application
    /**
     * Null until the first playMessage builds a player.
     */
    var currentPlayer: SoundForwardPlayer? = null
    val playerMapState = MutableStateFlow<PlayerMap>(linkedMapOf())
    /**
     * Message status keyed by message id; a linked map keeps insertion order.
     */
    private val playerMap = linkedMapOf<Long, SoundForwardPlayer.AudioStatus>()
    private var showNotification = true

    /**
     * The stored position is updated for any message id, but the player seeks only when that id is
     * the loaded message, so for other messages the value is just recorded.
     */
    fun updatePosition(position: Int, audioId: Long) {
        currentPlayer?.getOrCreateStatus(audioId)?.timeMilliseconds = position.toLong()
        if (audioId == currentPlayer?.currentAudioId) currentPlayer?.seekTo(position.toLong())
        // With no current player each of these safe calls does nothing.
        currentPlayer?.publishProgress()
    }

    fun playMessage(audioId: Long, uri: Uri, isPlayOnly: Boolean) {
        // First case: the player is playing and this message's status is playing.
        if (currentPlayer != null
            && currentPlayer!!.wrappedPlayer.isPlaying
            && currentPlayer!!.getOrCreateStatus(audioId).isPlaying
        ) {
            // If the playing status belongs to a different id than the loaded one, the request
            // does nothing.
            if (audioId == currentPlayer?.currentAudioId)
                currentPlayer?.setPlayWhenReady(false)
        } else if (currentPlayer != null && !currentPlayer!!.getOrCreateStatus(audioId).isPlaying && !currentPlayer!!.getOrCreateStatus(audioId).isStopped) {
            if (audioId == currentPlayer?.currentAudioId) {
                currentPlayer!!.setPlayWhenReady(true)
                if (showNotification)
                    context.startForegroundServiceCompat(Intent(context, PlayerNotificationService::class.java))
            }
        } else {
            // Every other case, including no player yet or a stopped message, starts over with a
            // fresh player.
            currentPlayer?.stop()
            currentPlayer?.release()
            currentPlayer = null
            // Stored so that a later resume starts the notification only when this start did.
            showNotification = isPlayOnly
            if (currentPlayer == null) {
                val extractorsFactory = DefaultExtractorsFactory()
                val dataFactory = cacheExoPlayer.createDataSourceFactory(uri)
                val mediaSourceFactory = ProgressiveMediaSource.Factory(
                    dataFactory,
                    extractorsFactory
                )
                val builder = ExoPlayer.Builder(context)

                builder.setMediaSourceFactory(mediaSourceFactory)

                // min/max buffer and playback buffer durations in ms
                val customLoadControl = DefaultLoadControl.Builder()
                    .setBufferDurationsMs(50 * 1000, 50 * 1000, 2500, 5000)
                    .build()

                builder.setLoadControl(customLoadControl)
                // These media attributes with focus handling match the ones
                // EarPeaceProximityManager restores when it switches back from the earpiece.
                builder.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                        .setUsage(C.USAGE_MEDIA)
                        .build(),
                    true
                )
                currentPlayer =
                    SoundForwardPlayer(
                        builder.build(),
                        playerMapState,
                        playerMap,
                        timerProvider,
                        lifecycleOwner,
                        context
                    )
            }
            currentPlayer?.let {
                it.currentAudioId = audioId
                it.setMediaItem(MediaItem.fromUri(uri))
                // Each new player gets a listener bound to this message id.
                it.addListener(PlaybackListener(it, audioId))
                it.prepare()
                it.play()
                it.setPlayWhenReady(true)
            }
            if (isPlayOnly)
                context.startForegroundServiceCompat(Intent(context, PlayerNotificationService::class.java))
        }
    }
}
