/*
 * Holds a single reaction value, serialized under the JSON key reaction.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class ReactionApi(
    @SerializedName("reaction") val reaction: String
)
