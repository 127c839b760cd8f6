/*
 * Holds one country's settings as Gson reads them: command number and character, group member cap,
 * phone validation rules, MMS and ping-pong flags, a support integer, calling code, code,
 * language, time zone and name.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class CountrySettingsApi (
        @SerializedName("command_nr") val commandNr: String,
        @SerializedName("max_group_members") val maxGroupMembers: Int,
        @SerializedName("validation") val validator: ValidationApi,
        @SerializedName("mms") val mms: Boolean,
        @SerializedName("support") val support: Int,
        @SerializedName("command_char") val command: String,
        @SerializedName("ping_pong") val pingPong: Boolean,
        @SerializedName("call_code") val callCode: Int,
        @SerializedName("code") val code: String,
        @SerializedName("language") val language: String,
        @SerializedName("timezone") val timezone: String,
        @SerializedName("name") val name: String
)
