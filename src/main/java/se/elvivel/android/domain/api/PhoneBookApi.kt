/*
 * Gson wrapper for the JSON phonebook array of PhoneClient entries.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class PhoneBookApi(
    @SerializedName("phonebook") val phoneBook: List<PhoneClient>
)
