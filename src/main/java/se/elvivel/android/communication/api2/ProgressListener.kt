/*
 * Callback that receives the cumulative bytes read and the body's declared length.
 */
package se.elvivel.android.communication.api2

interface ProgressListener {

    fun onProgress(totalBytesRead: Long, contentLength: Long)
}
