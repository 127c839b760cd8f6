/*
 * Gson maps the attachment limits object, meaning the maximum size and the per-interval attachment
 * count, onto this class by its snake_case keys.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class AttachmentsSettings(
    @SerializedName("max_size") val maxSize: Long,
    @SerializedName("max_attachments_per_interval") val maxAttachmentsPerInterval: Int,
    @SerializedName("interval") private val interval: Int,
)
