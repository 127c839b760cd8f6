package se.elvivel.android.player

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.r_2
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.util.Assertions
import kotlinx.coroutines.flow.MutableStateFlow
import se.mitarix.utils.TimerProvider
import se.elvivel.android.file.CacheExoPlayer
import se.elvivel.android.util.extensions.startForegroundServiceCompat

/**
 * Holds at most one SoundForwardPlayer. Starting a new message releases the previous player first.
 */
class MessageAudioPlayer(
    application: Application,
    private val cacheExoPlayer: CacheExoPlayer,
    private val timerProvider: TimerProvider,
    private val lifecycleOwner: ProcessLifecycleOwner
) {

    private val context: Context = application
    private var currentPlayer: SoundForwardPlayer? = null
    private val playerMapState = MutableStateFlow<PlayerMap>(linkedMapOf())
    private val playerMap: PlayerMap = linkedMapOf()
    private var showNotification = true

    fun updatePosition(position: Int, audioId: Long) {
        currentPlayer?.getOrCreateStatus(currentPlayer!!.currentAudioId)?.position = position
        // Seeks only when audioId is the message currently loaded.
        if (audioId == currentPlayer?.currentAudioId) currentPlayer?.seekTo(position)
        currentPlayer?.publishProgress()
    }

    fun playMessage(audioId: Long, uri: Uri, isPlayOnly: Boolean) {
        // A tap on a playing message acts only if it is the loaded one. A tap on any other message
        // that reports playing does nothing.
        if (currentPlayer != null
            && currentPlayer!!.i.F()
            && currentPlayer!!.getOrCreateStatus(audioId).isPlaying
        ) {
            if (audioId == currentPlayer?.currentAudioId)
                currentPlayer?.B(false)
        } else if (currentPlayer != null && !currentPlayer!!.getOrCreateStatus(audioId).isPlaying && !currentPlayer!!.getOrCreateStatus(audioId).isFinished) {
            // Resuming applies only to the loaded message. The notification service starts again
            // only if that message was started with isPlayOnly.
            if (audioId == currentPlayer?.currentAudioId) {
                currentPlayer!!.B(true)
                if (showNotification)
                    context.startForegroundServiceCompat(Intent(context, PlayerNotificationService::class.java))
            }
        } else {
            // The old player is stopped and released before the replacement is built, so two
            // players never exist at once.
            currentPlayer?.stop()
            currentPlayer?.release()
            currentPlayer = null
            // This is remembered so that a later resume can decide whether to restart the
            // notification service.
            showNotification = isPlayOnly
            // This is always true here, because currentPlayer was set to null just above.
            if (currentPlayer == null) {
                val extractorsFactory = DefaultExtractorsFactory()
                val dataFactory = cacheExoPlayer.createDataSourceFactory(uri)
                val mediaSourceFactory = ProgressiveMediaSource.Factory(
                    dataFactory,
                    extractorsFactory
                )
                val builder = ExoPlayer.Builder(context)

                Assertions.f(!builder.u)
                builder.d = r_2(
                    mediaSourceFactory,
                    2
                )

                // min/max buffer and playback buffer durations in ms
                val customLoadControl = DefaultLoadControl.Builder().run {
                    b = 50 * 1000
                    c = 50 * 1000
                    d = 2500
                    e = 5000
                    Assertions.f(!f)
                    DefaultLoadControl.j("bufferForPlaybackMs", "0", Int.MAX_VALUE, 0)
                    DefaultLoadControl.j("bufferForPlaybackAfterRebufferMs", "0", Int.MAX_VALUE, 0)
                    DefaultLoadControl.j("minBufferMs", "bufferForPlaybackMs", Int.MAX_VALUE, Int.MAX_VALUE)
                    DefaultLoadControl.j("minBufferMs", "bufferForPlaybackAfterRebufferMs", Int.MAX_VALUE, Int.MAX_VALUE)
                    DefaultLoadControl.j("maxBufferMs", "minBufferMs", Int.MAX_VALUE, Int.MAX_VALUE)
                    b = Int.MAX_VALUE
                    c = Int.MAX_VALUE
                    d = Int.MAX_VALUE
                    e = Int.MAX_VALUE
                    Assertions.f(!f)
                    f = true
                    if (a == null) {
                        a = DefaultAllocator()
                    }
                    DefaultLoadControl(a, b, c, d, e)
                }

                Assertions.f(!builder.u)
                builder.f = r_2 (
                    customLoadControl,
                    1
                )
                Assertions.f(!builder.u)
                // Every new player starts with music/media attributes. EarPeaceProximityManager
                // swaps them for speech/voice-communication attributes while the phone is near the
                // ear.
                builder.j =
                    AudioAttributes.Builder()
                        .apply {
                            a = 2 // content type: music
                            c = 1 // usage: media
                        }
                        .a()
                builder.k = true
                currentPlayer =
                    SoundForwardPlayer(
                        builder.a(),
                        playerMapState,
                        playerMap,
                        timerProvider,
                        lifecycleOwner,
                        context
                    )
            }
            currentPlayer?.let {
                // This is set before the listener is added, so later currentAudioId comparisons in
                // playMessage and updatePosition refer to the new message.
                it.currentAudioId = audioId
                it.i(MediaItem.a(uri))
                it.addListener(audioId)
                it.prepare()
                it.v()
                it.B(true)
            }
            // The notification service starts only for play-only requests.
            if (isPlayOnly)
                context.startForegroundServiceCompat(Intent(context, PlayerNotificationService::class.java))
        }
    }
}
