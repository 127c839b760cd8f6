/*
 * Holds the token from the auth request along with an optional status string.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class AuthApi(
    @SerializedName("token") val token: String,
    @SerializedName("is_auth_token") val isAuthToken: Boolean,
    @SerializedName("status") val status: String?,
) {
    /**
     * Each flag is an exact, case-sensitive match against status, so a null or unrecognised status
     * makes all three false.
     */
    val isInvalidBetaAccessCode: Boolean
        get() {
            return status == "invalid_beta_access_code"
        }
    val isBetaAccessCodeRequired: Boolean
        get() {
            return status == "beta_access_code_required"
        }

    val isSent: Boolean
        get() {
            return status == "sent"
        }
}
