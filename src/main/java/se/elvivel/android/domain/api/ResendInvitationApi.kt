/*
 * Holds the result of resending an invitation: a success flag, the conversation and user it
 * concerns, and whether it is still pending, with a timeout value.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class ResendInvitationApi(
    @SerializedName("success") val success: Boolean,
    @SerializedName("conversation_id") val conversationId: Long,
    @SerializedName("user_id") val userId: Long,
    @SerializedName("is_pending") val isPending: Boolean,
    @SerializedName("pending_timeout") val pendingTimeout: Long
)
