/*
 * Gson-mapped object carrying one comment's text under the key text.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class CommentApi(
    @SerializedName("text")
    val text: String,
)
