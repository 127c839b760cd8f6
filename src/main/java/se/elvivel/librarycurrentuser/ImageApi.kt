/*
 * Gson-mapped image record: the snake_case JSON keys bind to these fields, with file details
 * nested in Meta.
 */
package se.elvivel.librarycurrentuser

import com.google.gson.annotations.SerializedName

data class ImageApi(
    @SerializedName("id")
    val id: Long,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("user_id")
    val userId: String,
    @SerializedName("meta")
    val meta: Meta
)
