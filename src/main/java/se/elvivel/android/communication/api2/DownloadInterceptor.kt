/*
 * Replaces each response body with a ProgressResponseBody whose listener turns bytes read into
 * whole percentages and reports each new value to the shared onProgress callback.
 */
package se.elvivel.android.communication.api2

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class DownloadInterceptor : Interceptor {
    var onProgress: ((progress: Int) -> Unit)? = null

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val originalResponse = chain.proceed(request)
        return originalResponse.newBuilder()
            .body(originalResponse.body!!.let {
                ProgressResponseBody(it, object : ProgressListener {
                    private var lastPercent = 0
                    override fun onProgress(totalBytesRead: Long, contentLength: Long) {
                        // Nothing is reported before any bytes arrive or for an empty body.
                        if (totalBytesRead == 0L || contentLength == 0L) return
                        // For 512 of 2048 bytes read, 51200 / 2048 gives 25; with an unknown
                        // length of -1 the result is negative and is dropped below.
                        val percentage: Int = ((totalBytesRead * 100) / contentLength).toInt()
                        if (percentage >= 0 && percentage != lastPercent) {
                            lastPercent = percentage
                            onProgress?.invoke(percentage)
                        }
                    }
                })
            })
            .build()
    }
}
