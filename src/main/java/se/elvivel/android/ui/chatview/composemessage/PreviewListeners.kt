package se.elvivel.android.ui.chatview.composemessage

import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import se.elvivel.android.domain.attachments.AudioAttachment

/**
 * Play button of the audio preview: plays the attached audio.
 */
class PlayClickListener(
    private val audioAttachment: AudioAttachment,
    private val preview: InputMessageAttachmentPreviewView
) : View.OnClickListener {
    override fun onClick(v: View?) {
        InputMessageAttachmentPreviewView.playAudioAttachment(audioAttachment, preview)
    }
}

/**
 * The video preview is ready: shows it with its controller and a frame of the video.
 */
class VideoPreparedListener(
    private val preview: InputMessageAttachmentPreviewView,
    private val videoUri: Uri
) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer?) {
        InputMessageAttachmentPreviewView.showVideoPreview(preview, videoUri)
    }
}

/**
 * The video preview failed to load: hides the spinner and tells the user. The error is handled.
 */
class VideoErrorListener(private val preview: InputMessageAttachmentPreviewView) : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        InputMessageAttachmentPreviewView.onVideoPreviewError(preview)
        return true
    }
}
