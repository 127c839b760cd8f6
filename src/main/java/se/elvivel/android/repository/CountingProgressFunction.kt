/*
 * Turns byte counts from a write callback into percentage reports for a message, throttled through
 * a float holder that keeps the last reported value.
 */
package se.elvivel.android.repository

import kotlin.jvm.internal.Ref
import kotlin.math.abs
import se.elvivel.android.app.message.MessageProgressReport
import se.elvivel.android.domain.message.Message

/**
 * The caller owns lastProgress, so every instance given the same holder shares one reporting
 * threshold.
 */
class CountingProgressFunction(
    private val message: Message,
    private val lastProgress: Ref.FloatRef,
    private val onProgress: (MessageProgressReport) -> Unit
) : Function2<Long, Long, Unit> {

    override operator fun invoke(bytesWritten: Long, contentLength: Long) {
        // For example, 300 of 1000 bytes gives 30, or 65 when the message has a video attachment.
        var progress = bytesWritten.toFloat() * 100.0f / contentLength.toFloat()
        if (message.hasVideoAttachment()) {
            // Map the progress into the 50..100 range
            progress = progress * 0.5f + 50.0f
        }
        // Report only increases of more than 5 points since the last report
        if (progress > lastProgress.element && abs(progress - lastProgress.element) > 5.0f) {
            onProgress(
                MessageProgressReport.create(
                    progress,
                    message
                )
            )
            // Storing the reported value raises the bar for the next call.
            lastProgress.element = progress
        }
    }
}
