/*
 * Wraps a request body so that writing it passes the bytes through CountingSink for upload
 * progress, and takes its length and type from the wrapped body.
 */
package se.elvivel.android.communication.api2

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.buffer

internal class CountingRequestBody(
    private val requestBody: RequestBody,
    val onProgressUpdate: (Long, Long) -> Unit
) : RequestBody() {

    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    override fun writeTo(sink: BufferedSink) {
        val countingSink = CountingSink(sink, this, onProgressUpdate).buffer()
        requestBody.writeTo(countingSink)
        // Flushing pushes the buffer's remaining bytes through CountingSink so the final progress
        // count is reported.
        countingSink.flush()
    }
}
