/*
 * Gson-mapped image metadata; isDefault and deleted may be null, and deleted defaults to null when
 * built in Kotlin.
 */
package se.elvivel.librarycurrentuser

import com.google.gson.annotations.SerializedName

data class Meta(
    @SerializedName("is_default")
    val isDefault: Boolean?,
    @SerializedName("type")
    val type: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("thumbnail")
    val thumbnail: String,
    @SerializedName("file_info")
    val fileInfo: FileInfo,
    @SerializedName("deleted")
    val deleted: Boolean? = null
)
