/*
 * Gson request body for creating a community. Logo and cover ids may be null; description, name
 * and the interests list are required.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class CreateCommunityApi(
    @SerializedName("logo_id")
    val avatar: String?,
    @SerializedName("cover_id")
    val cover: String?,
    @SerializedName("description")
    val description: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("interests")
    val interests: List<String>
)
