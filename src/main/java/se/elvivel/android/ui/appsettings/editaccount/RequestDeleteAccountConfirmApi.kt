/*
 * Request body that Gson serializes with the confirmation code under confirmation_code.
 */
package se.elvivel.android.ui.appsettings.editaccount

import com.google.gson.annotations.SerializedName

data class RequestDeleteAccountConfirmApi(@SerializedName("confirmation_code") val confirmationCode: String)
