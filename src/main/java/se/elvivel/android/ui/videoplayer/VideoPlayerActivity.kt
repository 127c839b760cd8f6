/*
 * Plays a video full screen from a URI passed in the starting intent, using an ExoPlayer that
 * reads the data through the injected CacheExoPlayer's data source factory. The companion start
 * method puts the URI under the "uri" extra that onCreate reads back. onCreate builds and prepares
 * the player, then restores the position and play state saved by onSaveInstanceState, and hides
 * the system bars. A controller visibility listener shows the system bars and toolbar only while
 * the playback controls are visible. The player is released in onDestroy.
 */
package se.elvivel.android.ui.videoplayer

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerControlView
import org.koin.java.KoinJavaComponent
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityVideoPlayerBinding
import se.elvivel.android.file.CacheExoPlayer
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.util.Logcat

/**
 * Keys for the playback state that onSaveInstanceState writes and onCreate reads back when the
 * activity is recreated.
 */
private const val KEY_PLAYER_POSITION = "key_player_position"
private const val KEY_PLAYER_WHEN_READY = "key_player_when_ready"

class VideoPlayerActivity : BaseActivity(R.layout.activity_video_player) {
    lateinit var player: ExoPlayer

    private val cacheExoPlayer: CacheExoPlayer by KoinJavaComponent.inject(CacheExoPlayer::class.java)
    val viewBinding: ActivityVideoPlayerBinding by viewBinding(ActivityVideoPlayerBinding::bind)

    companion object {
        fun start(activity: Activity, uri: Uri) {
            val intent = Intent(activity, VideoPlayerActivity::class.java)
            intent.putExtra("uri", uri)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Expects the activity to be started through start; a missing extras bundle throws here,
        // and a missing "uri" fails the cast below.
        val bundle = intent.extras!!
        val uri = bundle.getParcelable<Parcelable>("uri") as Uri

        setSupportActionBar(viewBinding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close)
            setHomeActionContentDescription(R.string.close)
        }

        viewBinding.toolbar.setNavigationOnClickListener {
            finish()
        }

        window.statusBarColor = Color.BLACK

        val playerBuilder = ExoPlayer.Builder(this)

        player = playerBuilder.build()
        viewBinding.player.player = player

        Logcat.d("Playing video: $uri")

        val mediaSourceFactory =
            ProgressiveMediaSource.Factory(
                cacheExoPlayer.createDataSourceFactory(uri),
                DefaultExtractorsFactory().apply {
                    // Lets progressive streams without a seek index still seek, by estimating byte
                    // offsets from an assumed constant bitrate.
                    setConstantBitrateSeekingEnabled(true)
                }
            )

        val media = MediaItem.fromUri(uri)
        player.setMediaSource(mediaSourceFactory.createMediaSource(media))
        player.prepare()

        // On recreation, such as a rotation, the saved position and play state are restored; a
        // fresh start plays as soon as the player is ready.
        if (savedInstanceState != null) {
            player.playWhenReady = savedInstanceState.getBoolean(KEY_PLAYER_WHEN_READY)
            player.seekTo(savedInstanceState.getLong(KEY_PLAYER_POSITION))
        } else {
            player.playWhenReady = true
        }

        // Starts with the controls, system bars and toolbar hidden; the listener below brings them
        // back together when the controls appear.
        viewBinding.player.hideController()
        hideSystemBars()

        viewBinding.player.setControllerVisibilityListener(
            PlayerControlView.VisibilityListener {
                if (it == View.VISIBLE) {
                    showSystemBars()
                } else {
                    hideSystemBars()
                }
            }
        )
    }

    fun hideSystemBars() {
        // Lets content draw behind the system bars, so hiding or showing them does not resize the
        // player layout.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowInsetsControllerCompat(window, viewBinding.root).let { controller ->
            controller.hide(WindowInsetsCompat.Type.systemBars())
            // Hidden bars reappear briefly on a swipe from the screen edge, then hide again.
            controller.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        supportActionBar?.hide()
    }

    private fun showSystemBars() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowInsetsControllerCompat(window, viewBinding.root).let { controller ->
            controller.show(WindowInsetsCompat.Type.systemBars())
        }
        supportActionBar?.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the decoders and other resources held by the player built in onCreate.
        player.release()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so that onCreate can seek back to the same spot after the activity is recreated.
        outState.putLong(KEY_PLAYER_POSITION, player.currentPosition)
        outState.putBoolean(KEY_PLAYER_WHEN_READY, player.playWhenReady)
    }
}
