/*
 * Wraps a response body so that every read from its source reports the cumulative byte count and
 * the declared length to a ProgressListener; type and length come from the wrapped body.
 */
package se.elvivel.android.communication.api2

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer
import java.io.IOException

class ProgressResponseBody(
    private val responseBody: ResponseBody,
    private val progressListener: ProgressListener
) : ResponseBody() {
    /**
     * Cached so repeated source() calls share one stream and one running total instead of wrapping
     * the body again.
     */
    private var bufferedSource: BufferedSource? = null

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun source(): BufferedSource {
        if (bufferedSource == null) {
            bufferedSource = source(responseBody.source()).buffer()
        }
        return bufferedSource!!
    }

    private fun source(source: Source): Source {
        return object : ForwardingSource(source) {

            var totalBytesRead: Long = 0
            @Throws(IOException::class)
            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += if (bytesRead != -1L) bytesRead else 0
                // Called on every read, including the end-of-stream read that returns -1, which
                // repeats the final total.
                progressListener.onProgress(totalBytesRead, responseBody.contentLength())
                return bytesRead
            }
        }
    }
}
