/*
 * Carries the two validator strings Gson reads from "validation" and "validator_abroad".
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class ValidationApi(
    @SerializedName("validation") val validator: String,
    @SerializedName("validator_abroad") val validatorAbroad: String
)
