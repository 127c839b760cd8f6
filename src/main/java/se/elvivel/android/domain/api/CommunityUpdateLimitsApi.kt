/*
 * Models the JSON for community update limits, with separate rules for the description and the
 * name. Each rule has an optional cooldown end time, an optional member count and a reason string.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

data class CommunityUpdateLimitsApi (
        @SerializedName("limits") val limits: Limits
) {
        data class Limits (
                @SerializedName("description") val description: Description,
                @SerializedName("name") val name: Name
        ) {
                data class Description (
                        @SerializedName("cooldown") val coolDown: CoolDown?,
                        @SerializedName("members") val members: Members?,
                        @SerializedName("reason") val reason: String
                )

                data class Name (
                        @SerializedName("cooldown") val coolDown: CoolDown?,
                        @SerializedName("members") val members: Members?,
                        @SerializedName("reason") val reason: String
                )
        }

        data class CoolDown (
                @SerializedName("end_at") val endAt: DateTime
        )

        /**
         * The count sits under its own "members" key, so the JSON reads "members": {"members": n}.
         */
        data class Members (
                @SerializedName("members") val members: Int
        )
}
