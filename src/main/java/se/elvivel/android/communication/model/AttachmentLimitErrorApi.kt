/*
 * Gson model of an attachment limit error, holding the nearest allowed dispatch time in seconds.
 */
package se.elvivel.android.communication.model

import com.google.gson.annotations.SerializedName
import se.elvivel.android.domain.SupertextTime
import java.util.concurrent.TimeUnit

data class AttachmentLimitErrorApi(
    @SerializedName("attachment_limit_violation")
    private val attachmentLimitViolation: Boolean = false,

    @SerializedName("nearest_attachment_dispatch_time")
    val nearestAttachmentDispatchTime: Long? = null
) {
    fun hoursUntilDispatch(): Int {
        val timeUntilDispatchMillis = SupertextTime.fromSeconds(
            nearestAttachmentDispatchTime!!
        ).millis - SupertextTime.nowWithServerOffset().millis
        // convert truncates, so the +1 rounds up: 90 minutes left gives 2; the dispatch time must
        // be non-null.
        return TimeUnit.HOURS.convert(timeUntilDispatchMillis, TimeUnit.MILLISECONDS).toInt() + 1
    }
}
