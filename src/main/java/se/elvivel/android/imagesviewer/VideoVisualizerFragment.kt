/*
 * Plays one video attachment in a looping ExoPlayer, taken from a resolved local file or else from
 * the attachment's server link. initMessage builds the player and starts playback. The view model
 * then drives play and pause: onViewCreated routes playPauseEvent into player.playWhenReady, and
 * onPause and onResume push events into it. The position, and across configuration changes the
 * play-when-ready flag, are saved in onSaveInstanceState and read back by startPlayback. Since
 * player is lateinit, initMessage must run before onPause, onSaveInstanceState or onDestroy touch
 * it.
 */
package se.elvivel.android.imagesviewer

import android.net.Uri
import android.os.Bundle
import android.view.View

import by.kirich1409.viewbindingdelegate.viewBinding

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.java.KoinJavaComponent

import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentSingleVideoViewerBinding
import se.elvivel.android.databinding.MediaViewerBottomBarBinding
import se.elvivel.android.domain.attachments.VideoAttachment
import se.elvivel.android.domain.message.Message
import se.elvivel.android.file.CacheExoPlayer
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.ui.bottomdialog.BottomDialogItemSelectedListener

class VideoVisualizerFragment() : SingleMediaVisualizerFragment(R.layout.fragment_single_video_viewer), BottomDialogItemSelectedListener {

    /**
     * Bundle keys written in onSaveInstanceState and read in startPlayback.
     */
    companion object {
        private const val KEY_PLAYER_WHEN_READY = "key_player_when_ready"
        private const val KEY_PLAYER_POSITION = "key_player_position"
    }

    private val supertextPath: SupertextPath by KoinJavaComponent.inject(SupertextPath::class.java)

    private val cacheExoPlayer: CacheExoPlayer by KoinJavaComponent.inject(CacheExoPlayer::class.java)

    val viewModel: VideoVisualizerViewModel by viewModel()

    private val viewBinding: FragmentSingleVideoViewerBinding by viewBinding(FragmentSingleVideoViewerBinding::bind)

    override fun getBottomMenu(): MediaViewerBottomBarBinding {
        return viewBinding.bottomBar
    }

    lateinit var player: ExoPlayer

    /**
     * Stays false until the first onResume, so only later resumes, after a pause, send a play
     * event.
     */
    private var resumed = false

    override fun initMessage(message: Message, savedInstanceState: Bundle?) {
        player = ExoPlayer.Builder(requireContext()).build()
        viewBinding.playerView.player = player
        viewBinding.playerView.controllerAutoShow = false

        // The cast throws unless the message carries a VideoAttachment.
        val attachment = message.attachment as VideoAttachment
        // A local file is preferred; the server link is used when there is no file or its URI
        // resolves to null, and serverData must then be non-null.
        if (attachment.hasFile()) {
            val uri = attachment.requiredFile.resolveUri(supertextPath)
            if (uri != null) {
                startPlayback(uri, savedInstanceState)
            } else {
                // File could not be resolved. Stream from server instead.
                startPlayback(Uri.parse(attachment.serverData!!.link), savedInstanceState)
            }
        } else {
            startPlayback(Uri.parse(attachment.serverData!!.link), savedInstanceState)
        }

        viewBinding.playerView.setControllerVisibilityListener(VisibilityChangeListener(this, 0))

        viewModel.onReceiveMessage(message).observe(viewLifecycleOwner) {

        }
    }

    /**
     * Constant-bitrate seeking lets the extractor seek in files that lack a seek index by
     * estimating byte offsets.
     */
    private fun startPlayback(uri: Uri, savedInstanceState: Bundle?) {
        val factory = DefaultExtractorsFactory()
            .setConstantBitrateSeekingEnabled(true)
        val mediaSource = ProgressiveMediaSource.Factory(cacheExoPlayer.createDataSourceFactory(uri), factory)
            .createMediaSource(MediaItem.fromUri(uri))

        player.setMediaSource(mediaSource)
        player.repeatMode = Player.REPEAT_MODE_ALL
        player.prepare()

        // Missing keys fall back to playing (true) from position 0. A save outside a configuration
        // change stores only the position, so playback then starts automatically.
        if (savedInstanceState != null) {
            player.playWhenReady = savedInstanceState.getBoolean(KEY_PLAYER_WHEN_READY, true)
            player.seekTo(savedInstanceState.getLong(KEY_PLAYER_POSITION, 0L))
        } else {
            player.playWhenReady = true
        }
    }

    /**
     * The player is stopped and released here, so nothing may use it after onDestroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        player.stop()
        player.release()
    }

    override fun onPause() {
        super.onPause()

        // With a zero timeout the controller no longer hides by itself while the fragment is
        // paused.
        viewBinding.playerView.controllerShowTimeoutMs = 0

        val viewModel = viewModel

        // Only real playback that is not being interrupted by a configuration change is paused. It
        // goes through the view model so its state and button match the player.
        if (player.isPlaying) {
            activity?.let {
                if (!it.isChangingConfigurations) {
                    viewModel.playPauseEvent.value = Event(false)
                    viewModel.updateState(false)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Brings back a 5000 ms auto-hide for the controller.
        viewBinding.playerView.controllerShowTimeoutMs = 5000

        if (resumed) {
            viewModel.playPauseEvent.value = Event(true)
            viewModel.updateState(true)
        }

        resumed = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The position is always saved. Play-when-ready is kept only across configuration changes,
        // where onPause left the player as it was.
        outState.putLong(KEY_PLAYER_POSITION, player.currentPosition)

        activity?.let {
            if (it.isChangingConfigurations) {
                outState.putBoolean(KEY_PLAYER_WHEN_READY, player.playWhenReady)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.playButton.setOnClickListener {
            viewModel.playPause()
        }

        viewModel.menuButtonVisible.observe(viewLifecycleOwner) {
            getBottomMenu().menuButton.setVisibleOrGone(it)
        }

        viewModel.playButtonVisible.observe(viewLifecycleOwner) {
            viewBinding.playButton.setVisibleOrGone(it)
        }

        // Every play/pause event, whether from the button, onPause or onResume, ends up as the
        // player's playWhenReady.
        viewModel.playPauseEvent.observe(viewLifecycleOwner, EventObserver<Boolean> {
            player.playWhenReady = it
        })

        viewModel.iconResId.observe(viewLifecycleOwner) {
            viewBinding.playButton.setImageResource(it)
        }

    }

}
