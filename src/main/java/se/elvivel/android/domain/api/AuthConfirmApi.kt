/*
 * Holds the token and lockout text returned by the confirm step.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class AuthConfirmApi(
    @SerializedName("token") val token: String,
    @SerializedName("lockout") val lockout: String,
) {
    /**
     * A token is valid unless it is the literal "false" or consists only of characters up to a
     * space, so " " fails.
     */
    val isValidToken: Boolean
        get() {
            return token != "false" && token.trim { it <= ' ' }.isNotEmpty()
        }
}
