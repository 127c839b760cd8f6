/*
 * Shows one story item at a time, either an image loaded with Glide or a video played with
 * ExoPlayer, driven by events from a StoryViewerViewModel. A story-type event picks which of the
 * two views is visible, and an image or video event then carries the story URL to load. When the
 * image is ready, or the player reaches STATE_READY, the view model moves from Loading to Ready,
 * receives a display time, refreshes its UI state and starts viewing. An image load failure marks
 * the state Failed instead. Touch gestures on either view are passed to the view model for
 * pausing, immersive mode and moving between stories and users.
 */
package se.elvivel.android.story

import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import by.kirich1409.viewbindingdelegate.viewBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.exoplayer2.BasePlayer
import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters
import com.google.android.exoplayer2.video.VideoSize
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.java.KoinJavaComponent
import se.mitarix.utils.dpToPx
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.R
import se.elvivel.android.databinding.StoryImageViewerFragmentBinding
import se.elvivel.android.file.CacheExoPlayer
import se.elvivel.android.repository.StoryType
import se.elvivel.android.ui.common.BaseFragment

class StoryImageViewerFragment : BaseFragment(R.layout.story_image_viewer_fragment) {
  companion object

  /**
   * Obtained through Koin's sharedViewModel, so it is scoped to the host activity rather than to
   * this fragment.
   */
  val viewModel: StoryViewerViewModel by sharedViewModel()
  /**
   * Assigned only in onViewCreated; the listener and every observer below read it, so they rely on
   * that assignment having happened.
   */
  lateinit var player: ExoPlayer
  val viewBinding by viewBinding(StoryImageViewerFragmentBinding::bind)
  /**
   * Resolved lazily from Koin on first use; only the video path reads it, to build the data source
   * factory for each story URL.
   */
  val cacheExoPlayer: CacheExoPlayer by KoinJavaComponent.inject(CacheExoPlayer::class.java)

  override fun onDestroy() {
    super.onDestroy()
    // Released here rather than in onDestroyView, so the instance outlives a destroyed view until
    // the next onViewCreated replaces it or the fragment itself is destroyed.
    player.release()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Detaching the listener with the view stops it from posting display-time events to the view
    // model while no view exists, even though the player itself is still alive.
    player.removeListener(listener)
  }

  /**
   * A new player is built for each view, after releasing the one from any earlier view, and is
   * removed as a listener in onDestroyView. The last one is released in onDestroy.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    if (::player.isInitialized) player.release()
    player = ExoPlayer.Builder(requireContext()).build()
    player.addListener(listener)
    viewBinding.videoPlayer.player = player
    // The stock controller is hidden and disabled, so playback is driven only by the playingState,
    // finishEvent and videoStoryEvent observers.
    viewBinding.videoPlayer.hideController()
    viewBinding.videoPlayer.useController = false

    // Any type other than IMAGE falls to the else branch and shows the video player.
    viewModel.storyTypeEvent.observe(viewLifecycleOwner, EventObserver {
      if (it == StoryType.IMAGE) {
        viewBinding.image.visibility = View.VISIBLE
        viewBinding.videoPlayer.visibility = View.GONE
      } else {
        viewBinding.image.visibility = View.GONE
        viewBinding.videoPlayer.visibility = View.VISIBLE
      }
    })

    viewModel.playingState.observe(viewLifecycleOwner, EventObserver {
      player.playWhenReady = it
    })

    // Stopping and then clearing leaves the player idle with no media until the next
    // videoStoryEvent sets a new source.
    viewModel.finishEvent.observe(viewLifecycleOwner, EventObserver {
      player.stop()
      (player as BasePlayer).clearMediaItems()
    })

    viewModel.videoStoryEvent.observe(viewLifecycleOwner, EventObserver { story ->
      val uri = Uri.parse(story.storyUrl)
      val extractorFactory = DefaultExtractorsFactory()
      // Lets ExoPlayer seek in progressive files that have no seek index by assuming a constant
      // bitrate.
      extractorFactory.setConstantBitrateSeekingEnabled(true)
      // Media bytes are read through the data source factory that cacheExoPlayer builds for this
      // URI.
      val mediaSource = ProgressiveMediaSource.Factory(
        cacheExoPlayer.createDataSourceFactory(uri), extractorFactory
      )
        .createMediaSource(MediaItem.fromUri(uri))
      player.setMediaSource(mediaSource)
      player.repeatMode = Player.REPEAT_MODE_OFF
      player.prepare()
      // prepare() starts buffering but playWhenReady stays false, so the video waits for
      // playingState to post true; readiness is reported through the listener's STATE_READY
      // branch.
      player.playWhenReady = false
    })

    viewModel.imageStoryEvent.observe(viewLifecycleOwner, EventObserver { story ->
      val cornerRadius = 8.dpToPx(requireContext()).toFloat()
      Glide.with(this)
        .`as`(Drawable::class.java)
        .load(story.storyUrl)
        .transform(
          GranularRoundedCorners(
            cornerRadius,
            cornerRadius,
            cornerRadius,
            cornerRadius
          )
        )
        .listener(object : RequestListener<Drawable> {
          override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
          ): Boolean {
            val vm = viewModel
            // Only a ready callback that arrives while the state is Loading changes state, so a
            // repeat callback for the same story does nothing.
            if (vm.viewState == StoryViewState.Loading) {
              vm.viewState = StoryViewState.Ready
              vm.displayTimeEvent.postEvent(5000L)
              vm.updateUiState()
              vm.startViewing()
            }
            // Returning false lets Glide go on and set the drawable into the image view.
            return false
          }

          override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            // With a null exception the story is neither paused nor marked Failed, so the view
            // model keeps its current state.
            if (e != null) {
              viewModel.pauseStory()
              viewModel.viewState = StoryViewState.Failed
              viewModel.updateUiState()
            }
            // Returning false leaves Glide's own failure handling for the target in place.
            return false
          }
        })
        .into(viewBinding.image)
    })

    viewModel.failedEvent.observe(viewLifecycleOwner, EventObserver {
      // True shows the failure view; false hides it again.
      viewBinding.fail.visibility = when {
        it -> View.VISIBLE
        else -> View.GONE
      }
    })

    viewBinding.closeStory.setOnClickListener {
      viewModel.onClosePressed()
    }

    // Unlike the video view, the image view hands the tap coordinates straight to the view model's
    // left and right click handlers and lets it decide how to move on.
    viewBinding.image.setCustomTouchListener(
      {
        viewModel.pauseStory()
        // Clears the immersive options
        viewModel.immersiveOptions.postEvent(
          StoryViewerViewModel.ImmersiveModeOptions(false, false, false, false, false)
        )
      },
      {
        viewModel.showImmersiveMode()
      },
      { x, y ->
        viewModel.onRightClickImage(x, y)
      },
      { x, y ->
        viewModel.onLeftClickImage(x, y)
      },
      {
        viewModel.previousUser()
      },
      {
        viewModel.nextUser()
      }
    )

    viewBinding.videoPlayer.setCustomTouchListener(
      {
        viewModel.pauseStory()
        // Clears the immersive options
        viewModel.immersiveOptions.postEvent(
          StoryViewerViewModel.ImmersiveModeOptions(false, false, false, false, false)
        )
      },
      {
        viewModel.showImmersiveMode()
      },
      {
        // For example, storyIndex 2 for a user with 3 stories gives step 3, which equals the size,
        // so the user boundary is crossed.
        val step = viewModel.storyIndex + 1
        val selectedUser = viewModel.getSelectedUser()!!
        // Last story of this user: go to the next user, or close if there is none
        if (step == selectedUser.userStories.size) {
          if (!viewModel.nextUser()) {
            viewModel.closeEvent.postUnitEvent()
          }
        } else {
          viewModel.nextStoryEvent.postUnitEvent()
        }
      },
      {
        val index = viewModel.storyIndex
        val prevEvent = viewModel.previousStoryEvent
        // At the first story, previousStoryEvent is posted only when previousUser() returns false;
        // when it returns true, switching user stands in for the step back.
        if (index == 0) {
          if (!viewModel.previousUser()) {
            prevEvent.postUnitEvent()
          }
        } else {
          prevEvent.postUnitEvent()
        }
      },
      {
        viewModel.previousUser()
      },
      {
        viewModel.nextUser()
      }
    )
  }

  /**
   * Created once with the fragment and reused for every player built in onViewCreated, so it
   * always reads the current player field.
   */
  val listener = object : Player.Listener {
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
      when (playbackState) {
        Player.STATE_READY -> {
          // On the image path the display-time event carries a fixed 5000L. Here it carries the player's
          // current value instead.
          val position = player.duration
          val vm = viewModel
          // STATE_READY can be reported again after buffering or seeking, but only the first
          // report while Loading moves the story to Ready and starts viewing.
          if (vm.viewState == StoryViewState.Loading) {
            vm.viewState = StoryViewState.Ready
            vm.displayTimeEvent.postEvent(position)
            vm.updateUiState()
            vm.startViewing()
          }
        }
        else -> {}
      }
    }

    // Other callbacks are not being used either
    override fun onEvents(player: Player, events: Player.Events) {}

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {}

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {}

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

    override fun onRenderedFirstFrame() {}

    override fun onRepeatModeChanged(repeatMode: Int) {}

    override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {}

    override fun onTrackSelectionParametersChanged(trackSelectionParameters: TrackSelectionParameters) {}

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}

    override fun onPlayerErrorChanged(error: PlaybackException?) {}

    override fun onIsPlayingChanged(isPlaying: Boolean) {}

    override fun onPositionDiscontinuity(
      oldPosition: Player.PositionInfo,
      newPosition: Player.PositionInfo,
      reason: Int
    ) {
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {}

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {}

    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {}

    // Left empty; the readiness check is made in onPlayerStateChanged above, which receives both
    // playWhenReady and the playback state.
    override fun onPlaybackStateChanged(playbackState: Int) {}

    // Playback errors are not handled here, so a failed video never reaches the Failed state
    // through this listener.
    override fun onPlayerError(error: PlaybackException) {}

    override fun onTracksChanged(tracks: Tracks) {}

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {}

    override fun onMetadata(metadata: Metadata) {}

    override fun onVideoSizeChanged(videoSize: VideoSize) {}

    override fun onSurfaceSizeChanged(width: Int, height: Int) {}

    override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {}

    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {}

    override fun onCues(cues: List<Cue>) {}

    override fun onCues(cueGroup: CueGroup) {}

    override fun onLoadingChanged(isLoading: Boolean) {}

    override fun onPositionDiscontinuity(reason: Int) {}

    override fun onIsLoadingChanged(isLoading: Boolean) {}

    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {}

  }
}
