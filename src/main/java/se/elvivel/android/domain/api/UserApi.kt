/*
 * Holds one user record as Gson reads it from JSON, each property bound to its snake_case key by
 * @SerializedName, so service_nr fills serviceNumber. Timestamps come as text in createdAt, a
 * number in deletedAt and a Joda DateTime in unregisteredAt.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import se.elvivel.librarycurrentuser.ImageApi

/**
 * Gson sets fields by reflection, so an absent key leaves a number at 0 and an object null even
 * where the Kotlin type is non-null.
 */
@Suppress("MoveLambdaOutsideParentheses")
data class UserApi(
    @SerializedName("id") val id: String,
    @SerializedName("user_id") val userId: Long,
    @SerializedName("user_stid") val userStId: String?,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("created_by") val createdBy: String,
    @SerializedName("deleted_at") val deletedAt: Long,
    @SerializedName("unregistered_at") val unregisteredAt: DateTime?,
    @SerializedName("sms_only") val smsOnly: Int,
    @SerializedName("ai_bot") val aiBot: AiPersona?,
    @SerializedName("deleted_by") val deletedBy: String?,
    @SerializedName("service_nr") val serviceNumber: Long,
    @SerializedName("muted") val muted: Muted,
    @SerializedName("nickname") val nickname: String,
    @SerializedName("email") val email: String,
    @SerializedName("phone_nr") val phoneNumber: String,
    @SerializedName("is_admin") val isAdmin: Boolean?,
    @SerializedName("is_pending") val isPending: Boolean?,
    @SerializedName("is_bot") val isBot: Boolean?,
    @SerializedName("pending_timeout") val pendingTimeout: Long?,
    @SerializedName("username") val username: String,
    @SerializedName("image") val imageApi: ImageApi?
)
