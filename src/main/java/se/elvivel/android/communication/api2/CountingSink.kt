/*
 * Forwards writes to the delegate and after each one reports the running byte total together with
 * the body's declared length. CountingRequestBody creates a new instance for each writeTo, so the
 * count restarts at zero.
 */
package se.elvivel.android.communication.api2

import okhttp3.RequestBody
import okio.Buffer
import okio.ForwardingSink
import okio.Sink

internal class CountingSink(
    delegate: Sink,
    private val requestBody: RequestBody,
    private val onProgressUpdate: (Long, Long) -> Unit
) : ForwardingSink(delegate) {

    private var bytesWritten: Long = 0

    override fun write(source: Buffer, byteCount: Long) {
        super.write(source, byteCount)
        bytesWritten += byteCount

        onProgressUpdate.invoke(bytesWritten, requestBody.contentLength())
    }
}
