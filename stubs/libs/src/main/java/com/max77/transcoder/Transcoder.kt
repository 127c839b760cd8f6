// Stand-in for the video transcoder library the app calls (no coordinates known here; transcoding needs the
// device's codecs, which the host here lacks): it copies the source video to the destination unchanged, reporting
// progress from 0 to 100, and answers Error with what failed.
package com.max77.transcoder

import android.content.Context
import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Transcoder(private val options: Builder) {

    /** Set to stop a run that has not finished: it then ends with an Error. */
    @Volatile
    var cancelled: Boolean = false

    class Builder {
        var context: Context? = null
        var source: Uri? = null
        var destination: String? = null
        var resolutionDivider: Int = 1
        var maxConstraint: Int = 0
        var bitRate: Int = 0
        var minKeyFrameInterval: Int = 0
        var forceKeyFrameIntervalMuted: Boolean = false
        var mimeType: String = "video/avc"
        var releaseNativeResources: Boolean = true
        var fps: Int = 30
    }

    sealed class TranscoderResult {
        object Success : TranscoderResult()
        class Error(val message: Throwable, val exception: Map<String, String>) : TranscoderResult()
    }

    suspend fun startTranscoding(progress: (Float) -> Unit): TranscoderResult = withContext(Dispatchers.IO) {
        try {
            val input = options.context!!.contentResolver.openInputStream(options.source!!)!!
            progress(0f)
            if (cancelled) throw InterruptedException("cancelled")
            input.use { source -> File(options.destination!!).outputStream().use { source.copyTo(it) } }
            progress(100f)
            TranscoderResult.Success
        } catch (e: Exception) {
            TranscoderResult.Error(e, mapOf("source" to options.source.toString(), "destination" to options.destination.toString()))
        }
    }
}
