/*
 * Gson list of suggested groups; here "success" is a String, not a Boolean.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class SuggestedGroupListApi (

        @SerializedName("success")
        var success: String,

        @SerializedName("groups")
        var groups: List<SuggestedGroupApi>

)
