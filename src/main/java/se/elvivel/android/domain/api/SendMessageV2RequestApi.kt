package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

/**
 * JSON body of a message send: the same fields as the form send, with an uploaded file given by its
 * id.
 */
data class SendMessageV2RequestApi(
    @SerializedName("message") val message: String,
    @SerializedName("created_at") val createdAt: Long,
    @SerializedName("client_id") val clientId: String,
    @SerializedName("attachment") val attachment: Attachment?,
    @SerializedName("location") val location: Location?,
    @SerializedName("quoted_message_id") val quotedMessageId: String?,
    @SerializedName("metadata") val metadata: Metadata?
) {
    data class Attachment(
        @SerializedName("type") val type: String,
        @SerializedName("id") val id: String?
    )

    data class Location(
        @SerializedName("lat") val lat: Double,
        @SerializedName("lng") val lng: Double
    )

    data class Metadata(
        @SerializedName("mentions") val mentions: List<String>
    )
}
