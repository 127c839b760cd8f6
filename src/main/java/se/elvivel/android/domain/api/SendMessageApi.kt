package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

/**
 * Body for sending a message. Every field defaults to null, so a caller sets only the parts that
 * apply, through the constructor or the properties.
 */
data class SendMessageApi(
        @SerializedName("attachment") var attachment: Attachment? = null,
        @SerializedName("text") var text: String? = null,
        @SerializedName("client_id") var clientMessageId: String? = null,
        @SerializedName("quoted_message_id") var quotedMessageId: String? = null,
        @SerializedName("post_id") var postId: String? = null
) {
    /**
     * Only type is required; files, sticker_id and location default to null and may be left unset.
     */
    data class Attachment(
            @SerializedName("type") private var type: String,
            @SerializedName("files") private var mediaList: List<String>? = null,
            @SerializedName("sticker_id") private var stickerId: String? = null,
            @SerializedName("location") private var location: Location? = null
    )

    data class Location(
            @SerializedName("longitude") private var longitude: Double,
            @SerializedName("latitude") private var latitude: Double
    )
}
