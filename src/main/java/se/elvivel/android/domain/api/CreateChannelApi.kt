/*
 * Holds channel creation fields under snake_case keys. Private visibility does not stop Gson,
 * which reads fields by reflection.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class CreateChannelApi (
        @SerializedName("logo_id") private val avatar: String?,
        @SerializedName("description") private val description: String,
        @SerializedName("name") private val name: String,
        @SerializedName("read_only") private val readOnly: Boolean
)
