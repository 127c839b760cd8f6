/*
 * Shows a preview of the attachment being composed, whether image, GIF, sticker, video, audio clip
 * or document, inside one inflated layout whose sections are switched by visibility. Callers pick
 * the set*AttachmentPreview method for the type. Each one only turns on its own containers and
 * buttons, so a previous preview is hidden only by resetPreviews, which init calls so the view
 * starts empty. Image and GIF loads go through SupertextImageRequest, whose callbacks hide the
 * load spinner or report and toast the error. Static companion functions take the view as an
 * argument and work on its binding, injected audio player and path resolver.
 */
package se.elvivel.android.ui.chatview.composemessage

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.SeekBar
import android.widget.Toast

import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.util.Locale

import kotlin.jvm.JvmOverloads

import org.koin.java.KoinJavaComponent

import se.elvivel.android.R as AppR
import se.elvivel.android.databinding.ViewInputMessageAttchmentPreviewBinding
import se.elvivel.android.domain.Sticker
import se.elvivel.android.domain.attachments.AttachmentType
import se.elvivel.android.domain.attachments.AudioAttachment
import se.elvivel.android.domain.attachments.DocumentAttachment
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.player.MessageAudioPlayer
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.ui.common.image.ImageRequestListener
import se.elvivel.android.ui.common.image.SupertextImageRequest
import se.elvivel.android.util.Logcat
import se.elvivel.android.util.extensions.formatFileSize

/**
 * Passes 0 for both the default style attribute and the default style resource, so no theme
 * default style is applied to the frame.
 */
class InputMessageAttachmentPreviewView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs, DEFAULT_FLAGS, DEFAULT_FLAGS) {

  /**
   * Both dependencies are resolved lazily from Koin on first access, not when the view is
   * constructed.
   */
  private val messageAudioPlayer: MessageAudioPlayer by KoinJavaComponent.inject(MessageAudioPlayer::class.java)
  private val supertextPath: SupertextPath by KoinJavaComponent.inject(SupertextPath::class.java)

  /**
   * Holds the inflated layout, and every show, reset and listener method reaches its children
   * through it.
   */
  private val viewBinding: ViewInputMessageAttchmentPreviewBinding

  @JvmField
  var actionsListener: InputMessageAttachmentPreviewActionsListener? = null

  init {
    val inflater = LayoutInflater.from(context)
    // Inflated without attaching to the parent and then added by addView, so the root is added to
    // this frame exactly once.
    viewBinding = ViewInputMessageAttchmentPreviewBinding.inflate(inflater, this, false)
    addView(viewBinding.root)
    // Each button gets its own listener built from this view and a distinct index of 0, 1 or 2,
    // which is what tells the three apart.
    viewBinding.composeCancelAttachmentBtn.setOnClickListener(AttachmentPreviewClickListener(this, 0))
    viewBinding.composeOpenAttachmentBtn.setOnClickListener(AttachmentPreviewClickListener(this, 1))
    viewBinding.composeGifIcon.setOnClickListener(AttachmentPreviewClickListener(this, 2))

    // Hides every section so nothing shows before a set*AttachmentPreview call, and isClickable
    // lets the frame consume taps itself.
    resetPreviews()
    isClickable = true
  }

  companion object {
    private const val DEFAULT_FLAGS = 0

    @JvmStatic
    fun showVideoPreview(
        inputMessageView: InputMessageAttachmentPreviewView, videoUri: Uri
    ) {
      // Hides the spinner first, then gives the video a play/pause controller that uses the video
      // view as both its player and its anchor.
      inputMessageView.setLoadPreviewSpinnerVisibility(false)
      val viewBinding = inputMessageView.viewBinding
      val videoView = viewBinding.composeVideoPreview

      // Add a play/pause-controller
      val mediaController = MediaController(inputMessageView.context, false)
      mediaController.setMediaPlayer(viewBinding.composeVideoPreview)
      mediaController.setAnchorView(viewBinding.composeVideoPreview)
      videoView.setMediaController(mediaController)

      // Use a representative frame of the video as its background
      val retriever = MediaMetadataRetriever()
      // The finally block releases the retriever even when setDataSource throws, and the exception
      // still propagates to the caller afterwards.
      try {
        retriever.setDataSource(inputMessageView.context, videoUri)
        viewBinding.composeVideoPreview.background = BitmapDrawable(
            inputMessageView.resources, retriever.frameAtTime
        )
      } finally {
        retriever.release()
      }
    }

    @JvmStatic
    fun playAudioAttachment(
        audioAttachment: AudioAttachment, inputMessageView: InputMessageAttachmentPreviewView
    ) {
      // The !! throws NullPointerException before the player is touched if the attachment's file
      // cannot be resolved to a URI through the injected path.
      val audioFile: Uri = audioAttachment.requiredFile.resolveUri(inputMessageView.supertextPath)!!
      val audioPlayer = inputMessageView.messageAudioPlayer
      audioPlayer.playMessage(100, audioFile, false)
    }

    @JvmStatic
    fun onVideoPreviewError(inputMessageView: InputMessageAttachmentPreviewView) {
      // Only hides the spinner and shows a long toast, and the video container stays visible.
      inputMessageView.setLoadPreviewSpinnerVisibility(false)
      Toast.makeText(
          inputMessageView.context,
          AppR.string.preview_video_load_error,
          Toast.LENGTH_LONG,
      ).show()
    }

    @JvmStatic
    fun onImageLoadFailed(
        inputMessageView: InputMessageAttachmentPreviewView, e: Exception
    ) {
      // Records the failure with the reporter, then shows a long toast with the localized error
      // text and the exception message on a second line, and finally stops the spinner through
      // showErrorImage.
      ExceptionReporter.recordException(e.message, e)
      Toast.makeText(
          inputMessageView.context,
          inputMessageView.context.getString(AppR.string.error_loading_image) + "\n" + e.message,
          Toast.LENGTH_LONG,
      ).show()
      inputMessageView.showErrorImage()
    }

    /**
     * Lets the seek bar listener in setAudioAttachmentPreview reach the private injected player.
     */
    private fun getAudioPlayerOf(view: InputMessageAttachmentPreviewView): MessageAudioPlayer =
        view.messageAudioPlayer
  }

  private fun setLoadPreviewSpinnerVisibility(visible: Boolean) {
    viewBinding.composeImageLoadProgressBar.visibility = if (visible) View.VISIBLE else View.GONE
  }

  /**
   * Hides every container and the spinner, stops a playing video, and clears the sticker and image
   * bitmaps so a later preview starts from an empty view.
   */
  fun resetPreviews() {
    with(viewBinding) {
      fileContainer.visibility = View.GONE
      audioContainer.visibility = View.GONE
      imageContainer.visibility = View.GONE
      composeGifIcon.visibility = View.GONE
      composeImageLoadProgressBar.visibility = View.GONE
      previewSticker.visibility = View.GONE
      previewSticker.setImageBitmap(null)
      previewImage.visibility = View.GONE
      previewImage.setImageBitmap(null)
      composeVideoPreview.apply {
        if (isPlaying) {
          stopPlayback()
        }
        visibility = View.GONE
      }
      previewContainer.visibility = View.GONE
    }
  }

  /**
   * Hides the spinner and makes previewImage visible with whatever it holds. It is called both
   * from onImageLoadFailed and from the onReady callbacks of the image and GIF loads.
   */
  fun showErrorImage() {
    viewBinding.apply {
      composeImageLoadProgressBar.visibility = View.GONE
      previewImage.visibility = View.VISIBLE
    }
  }

  fun setActionsListener(actionsListener: InputMessageAttachmentPreviewActionsListener) {
    this.actionsListener = actionsListener
  }

  fun setAudioAttachmentPreview(audioAttachment: AudioAttachment) {
    viewBinding.apply {
      audioContainer.visibility = View.VISIBLE
      previewContainer.visibility = View.VISIBLE
      // Hides the player's message details, then binds the attachment and sends play taps to a
      // listener holding this attachment and view.
      composeAudioPlayerViewReceived.getMessageDetails().visibility = View.GONE
      composeAudioPlayerViewReceived.bind(100, audioAttachment)
      composeAudioPlayerViewReceived.getPlayButton().setOnClickListener(
          PlayClickListener(audioAttachment, this@InputMessageAttachmentPreviewView)
      )

      composeAudioPlayerViewReceived.getSeekBar().setOnSeekBarChangeListener(object :
          SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
          // Only user drags are sent to the player as a new position, so progress set by code is
          // not fed back as a seek.
          if (fromUser) {
            val audioPlayer = getAudioPlayerOf(this@InputMessageAttachmentPreviewView)
            audioPlayer.updatePosition(progress, 100)
          }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
      })
    }
  }

  fun setFileAttachmentPreview(documentAttachment: DocumentAttachment) {
    with(viewBinding) {
      fileContainer.visibility = View.VISIBLE
      previewContainer.visibility = View.VISIBLE

      val fileName: String? = documentAttachment.requiredFile.definedFileName
      // Falls back to the localized unknown-file string when the file has no defined name.
      composeFilePreviewFileName.text = fileName ?: context.getString(
          AppR.string.unknownfile
      )
      // Shows the formatted size, a space, then the extension in upper case, so a pdf extension
      // ends the text with PDF. Locale.ROOT keeps that case mapping independent of the device
      // language.
      composeFilePreviewFileSize.text = documentAttachment.size.formatFileSize() +
          " " + documentAttachment.fileType.extension.uppercase(Locale.ROOT)

      composeFilePreviewIcon.setIcon(documentAttachment.fileType.iconRes)
    }
  }

  fun setGifAttachmentPreview(gifUri: Uri) {
    viewBinding.apply {
      imageContainer.visibility = View.VISIBLE

      if (!gifUri.toString().lowercase(Locale.ROOT).endsWith(".gif")) {
        Logcat.e(
            "InputMessageView.setGifAttachment should only be used for .gif files (" + gifUri + ")"
        )
      }
      composeImageLoadProgressBar.visibility = View.VISIBLE
      previewImage.setImageDrawable(null)
      previewImage.visibility = View.VISIBLE
      previewContainer.visibility = View.VISIBLE
      previewImage.visibility = View.VISIBLE
      val cornerRadius = previewImage.context.resources.getDimension(
          AppR.dimen.radius1
      )
      val imageRequest = SupertextImageRequest.fromContextUri(context, gifUri)
      imageRequest.options.attachmentType = AttachmentType.GIF
      // Skips Glide's disk cache, so the GIF is not stored on disk between loads.
      imageRequest.options.diskCacheStrategy = DiskCacheStrategy.NONE
      imageRequest.options.fitCenter = true
      imageRequest.setRoundedCorners(cornerRadius, cornerRadius, cornerRadius, cornerRadius)
      imageRequest.loadIntoViewWithListener(previewImage, object : ImageRequestListener {
        override fun onFailed(e: Exception) {
          onImageLoadFailed(this@InputMessageAttachmentPreviewView, e)
        }

        override fun onReady() {
          showErrorImage()
        }
      })

      // If this is a GIF, show the GIF logo
      composeGifIcon.visibility = View.VISIBLE
      // Hides cancel and open, which leaves the GIF icon (listener index 2) as the only visible
      // button on the preview.
      composeCancelAttachmentBtn.visibility = View.GONE
      composeOpenAttachmentBtn.visibility = View.GONE
    }
  }

  fun setImageAttachmentPreview(imageUri: Uri) {
    viewBinding.apply {
      imageContainer.visibility = View.VISIBLE

      composeImageLoadProgressBar.visibility = View.VISIBLE
      previewImage.setImageDrawable(null)
      previewImage.visibility = View.VISIBLE
      previewContainer.visibility = View.VISIBLE
      previewImage.visibility = View.VISIBLE
      val cornerRadius = previewImage.context.resources.getDimension(
          AppR.dimen.radius1
      )
      val imageRequest = SupertextImageRequest.fromContextUri(context, imageUri)
      imageRequest.setRoundedCorners(cornerRadius, cornerRadius, cornerRadius, cornerRadius)
      imageRequest.loadIntoViewWithListener(previewImage, object : ImageRequestListener {
        override fun onFailed(e: Exception) {
          onImageLoadFailed(this@InputMessageAttachmentPreviewView, e)
        }

        override fun onReady() {
          showErrorImage()
        }
      })
      // Unlike the GIF, sticker and video paths, an image preview shows both the cancel and the
      // open buttons.
      composeCancelAttachmentBtn.visibility = View.VISIBLE
      composeOpenAttachmentBtn.visibility = View.VISIBLE
    }
  }

  fun setStickerAttachmentPreview(sticker: Sticker) {
    viewBinding.apply {
      imageContainer.visibility = View.VISIBLE

      previewContainer.visibility = View.VISIBLE
      previewSticker.visibility = View.VISIBLE
      // Stickers load from their thumbnail URL with no spinner and no listener, so a failed load
      // shows no toast.
      val imageRequest = SupertextImageRequest.fromContext(context, sticker.thumbnailUrl)
      imageRequest.options.attachmentType = AttachmentType.STICKER
      imageRequest.loadIntoView(previewSticker)
      composeCancelAttachmentBtn.visibility = View.GONE
      composeOpenAttachmentBtn.visibility = View.GONE
    }
  }

  fun setVideoAttachmentPreview(videoUri: Uri) {
    viewBinding.apply {
      imageContainer.visibility = View.VISIBLE
      previewContainer.visibility = View.VISIBLE
      composeVideoPreview.visibility = View.VISIBLE
      composeVideoPreview.setVideoURI(videoUri)
      // Places the video surface on top of the window, so it draws over the surrounding views.
      composeVideoPreview.setZOrderOnTop(true)
      // Prepared and error events go to listener objects holding this view, and the prepared one
      // also holds the URI. For video, only the open button is shown.
      composeVideoPreview.setOnPreparedListener(VideoPreparedListener(this@InputMessageAttachmentPreviewView, videoUri))
      composeVideoPreview.setOnErrorListener(VideoErrorListener(this@InputMessageAttachmentPreviewView))
      composeCancelAttachmentBtn.visibility = View.GONE
      composeOpenAttachmentBtn.visibility = View.VISIBLE
    }
  }

  // Receives the user's actions on the attachment preview
  interface InputMessageAttachmentPreviewActionsListener {
    fun onAttachmentPreviewClick()

    fun onAttachmentRemove()

    fun onAttachmentOpen()
  }
}
