/*
 * Converts byte counts from an upload into a percentage and passes it to a callback, throttled
 * against the last reported value. That value is held in the FloatRef passed in, so it persists
 * across invocations and the caller can read it too.
 */
package se.elvivel.android.repository

import kotlin.jvm.internal.Ref
import kotlin.math.abs
import se.elvivel.android.ui.stories.create.CreateStoryViewModel

private class RequestFileBody(
    private val data: CreateStoryViewModel.SendStoryData,
    private val progress: Ref.FloatRef,
    private val callback: (Float) -> Unit,
): (Long, Long) -> Unit {
    override operator fun invoke(bytesWritten: Long, contentLength: Long) {
        // For example, 50 of 200 bytes gives 25, and a video story maps that to 62.5.
        var localProgress = bytesWritten.toFloat() * 100F / contentLength
        if (data is CreateStoryViewModel.SendStoryData.VideoStory) {
            // video upload maps onto the 50-100% range of the overall progress
            localProgress = 50F + (localProgress * 0.5F)
        }
        // Reports only a rise of more than 5 points over the stored value, so a lower or equal
        // percentage never calls back.
        if (localProgress > progress.element && abs(localProgress - progress.element) > 5F) {
            // update progress every 5%
            callback.invoke(localProgress)
            progress.element = localProgress
        }
    }
}
