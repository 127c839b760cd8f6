// Stand-in for com.max77.transcoder (no published coordinates): the video transcoder the attachment
// processor calls. It cannot re-encode here, so it copies the source video unchanged to the
// destination, reporting 0 and 1 as progress; the settings are kept but not applied.
package com.max77.transcoder

import android.content.Context
import android.net.Uri
import java.io.File

class Transcoder(private val options: Builder) {

    class Builder {
        var context: Context? = null
        var source: Uri? = null
        var destination: String? = null
        var resolutionDivider: Int = 1
        var maxConstraint: Int = 0
        var bitRate: Int = 0
        var minKeyFrameInterval: Int = 0
        var forceKeyFrameIntervalMuted: Boolean = false
        var mimeType: String? = null
        var releaseNativeResources: Boolean = true
        var fps: Int? = null
    }

    sealed class TranscoderResult {
        object Success : TranscoderResult()
        class Error(val message: Exception, val exception: Map<String, String> = emptyMap()) : TranscoderResult()
    }

    fun startTranscoding(progress: (Float) -> Unit): TranscoderResult {
        val context = options.context ?: return TranscoderResult.Error(IllegalStateException("no context"))
        val source = options.source ?: return TranscoderResult.Error(IllegalStateException("no source"))
        val destination = options.destination ?: return TranscoderResult.Error(IllegalStateException("no destination"))
        return try {
            progress(0f)
            val input = context.contentResolver.openInputStream(source)
                ?: return TranscoderResult.Error(IllegalStateException("cannot open $source"))
            input.use { stream -> File(destination).outputStream().use { stream.copyTo(it) } }
            progress(1f)
            TranscoderResult.Success
        } catch (e: Exception) {
            TranscoderResult.Error(e, mapOf("source" to source.toString()))
        }
    }
}
