/*
 * Gson deserializes an account JSON object into this data class, with each SerializedName mapping
 * a JSON key to its property. Some keys map to differently named properties, such as "id" to st2Id
 * and "stid" to st3Id.
 */
package se.elvivel.librarycurrentuser

import com.google.gson.annotations.SerializedName

data class AccountApi(
    @SerializedName("id")
    val st2Id: Long,
    @SerializedName("carrier")
    val carrier: String,
    @SerializedName("stid")
    val st3Id: String?,
    @SerializedName("nickname")
    val nickname: String?,
    @SerializedName("email")
    val email: String,
    @SerializedName("phone_nr")
    val phoneNr: String?,
    @SerializedName("msisdn")
    val msisdn: String?,
    @SerializedName("image")
    val image: ImageApi?,
    @SerializedName("country_code")
    val countryCode: String,
    @SerializedName("tags")
    val tags: List<String>?,
    @SerializedName("interests")
    val interests: List<Interest>?
)
