/*
 * Parses each emitted video URL string into a Uri and opens it in the video player screen.
 */
package se.elvivel.android.ui.chatview

import android.net.Uri
import se.elvivel.android.ui.videoplayer.VideoPlayerActivity

class PlayVideoObserver(private val activity: ChatViewActivity) : (String) -> Unit {
    override fun invoke(videoUrl: String) {
        val uri = Uri.parse(videoUrl)
        VideoPlayerActivity.start(activity, uri)
    }
}
