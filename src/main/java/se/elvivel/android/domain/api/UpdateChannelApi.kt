/*
 * Gson request body for editing a channel; avatar maps to the nullable "logo_id".
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class UpdateChannelApi(

		@SerializedName("logo_id")
		val avatar: String?,

		@SerializedName("name")
		val name: String,

		@SerializedName("description")
		val description: String

)
