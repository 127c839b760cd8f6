/*
 * Gson envelope whose "account" key holds the AccountApi payload.
 */
package se.elvivel.librarycurrentuser

import com.google.gson.annotations.SerializedName

data class AccountWrapperApi(
    @SerializedName("account")
    val account: AccountApi
)
