/*
 * Shows one video page in the story creator. When the view is created, it reads the video uri from
 * its arguments and builds an ExoPlayer fed through a caching data source. It then prepares the
 * player but does not set it to play. Playback stops on pause, and the player is released with the
 * view. On resume the host context receives the current mute flag, and createStory packages the
 * uri and mute flag for sending.
 */
package se.elvivel.android.ui.stories.create

import android.net.Uri
import android.os.Bundle
import android.view.View

import by.kirich1409.viewbindingdelegate.viewBinding

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource

import org.koin.java.KoinJavaComponent

import se.elvivel.android.R
import se.elvivel.android.databinding.VideoStoryFragmentBinding
import se.elvivel.android.file.CacheExoPlayer
import se.elvivel.android.ui.common.BaseFragment
import se.elvivel.android.util.Logcat

class CreateVideoStoryPageFragment :
    BaseFragment(R.layout.video_story_fragment), CreateStoryViewModel.StoryCreator {
  private lateinit var videoUri: Uri

  private val viewBinding: VideoStoryFragmentBinding by viewBinding(VideoStoryFragmentBinding::bind)
  private val cacheExoPlayer: Lazy<CacheExoPlayer> = KoinJavaComponent.inject(CacheExoPlayer::class.java)
  var mute = false

  /**
   * Created in onViewCreated; onPause and onDestroyView assume it already exists.
   */
  private lateinit var player: ExoPlayer

  override fun onPause() {
    super.onPause()
    player.playWhenReady = false
  }

  override fun onDestroyView() {
    player.release()
    super.onDestroyView()
  }

  /**
   * Throws ClassCastException if the host context does not implement StoryVideoPageListener.
   */
  override fun onResume() {
    super.onResume()
    (context as StoryVideoPageListener).onMuteChanged(mute)
  }

  interface StoryVideoPageListener {
    fun onMuteChanged(mute: Boolean)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Filled by newInstance; if the argument is missing, the cast throws.
    videoUri = arguments?.getParcelable<Uri>(ARG_URI_VIDEO) as Uri
    player =
        ExoPlayer.Builder(requireContext())
            .build()
    viewBinding.playerView.player = player
    Logcat.log("Playing video: $videoUri")
    val mediaSourceFactory =
        ProgressiveMediaSource.Factory(
            cacheExoPlayer.value.createDataSourceFactory(videoUri),
            DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true))
    val videoSource = mediaSourceFactory.createMediaSource(MediaItem.fromUri(videoUri))
    player.setMediaSource(videoSource)
    player.prepare()
    viewBinding.playerView.showController()
  }

  /**
   * Valid only after onViewCreated, because videoUri is lateinit.
   */
  override fun createStory(): CreateStoryViewModel.SendStoryData =
      CreateStoryViewModel.SendStoryData.VideoStory(videoUri, mute)

  companion object {
    private const val ARG_URI_VIDEO = "uri_video"

    fun newInstance(videUri: Uri): CreateVideoStoryPageFragment =
        CreateVideoStoryPageFragment().apply {
          arguments = Bundle().apply { putParcelable(ARG_URI_VIDEO, videUri) }
        }
  }
}
