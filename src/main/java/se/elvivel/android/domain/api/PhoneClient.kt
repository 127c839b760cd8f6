/*
 * Gson model of one phonebook entry: the number sent in input_nr, real_nr, and account flags;
 * userID and isBlocked may be null.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class PhoneClient(
    @SerializedName("country_status") val countryStatus: Int,
    @SerializedName("input_nr") val inputNr: String,
    @SerializedName("real_nr") val realNr: String,
    @SerializedName("user_id") val userID: String?,
    @SerializedName("is_supertext_user") val isSupertextUser: Boolean,
    @SerializedName("is_blocked") val isBlocked : Boolean?
)
