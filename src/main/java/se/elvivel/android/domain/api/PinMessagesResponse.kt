/*
 * Gson model of a pin result: the data list holds one PinData per message, each with a success
 * flag, a reason string and that message's pin state.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class PinMessagesResponse(
    @SerializedName("data") val pinData: List<PinData>
) {
    data class PinData(
        @SerializedName("pin_message_data") val pinMessageData: PinMessageData,
        @SerializedName("reason") val reason: String,
        @SerializedName("success") val success: Boolean
    ) {
        val isSuccess: Boolean get() = success

        /**
         * pinned_at and pinned_by_user_id may be absent and then decode to null.
         */
        data class PinMessageData(
            @SerializedName("conversation_id") val conversationId: String,
            @SerializedName("is_hidden") val isHidden: Boolean,
            @SerializedName("message_id") val messageId: String,
            @SerializedName("pinned_at") val pinnedAt: String?,
            @SerializedName("pinned_by_user_id") val pinnedByUserId: String?
        )

    }
}
