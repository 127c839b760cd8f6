package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

/**
 * Body for sending a message. Every field defaults to null, so a caller sets only the parts that
 * apply, through the constructor or the setters below.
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
            @SerializedName("files") private var files: List<String>? = null,
            @SerializedName("sticker_id") private var stickerID: String? = null,
            @SerializedName("location") private var location: Location? = null
    )

    data class Location(
            @SerializedName("longitude") private var longitude: Double,
            @SerializedName("latitude") private var latitude: Double
    )

    /**
     * Setters exist because the fields are private vars, so the body can be filled in step by
     * step.
     */
    fun setAttachment(attachment: Attachment?) {
        this.attachment = attachment
    }

    fun setText(text: String?) {
        this.text = text
    }

    fun setClientMessageId(clientMessageId: String?) {
        this.clientMessageId = clientMessageId
    }

    fun setQuotedMessageId(quotedMessageId: String?) {
        this.quotedMessageId = quotedMessageId
    }

    fun setPostId(postId: String?) {
        this.postId = postId
    }
}
