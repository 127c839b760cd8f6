/*
 * Gson model of a deletion response: whether confirmation is required, plus an optional
 * confirmation type.
 */
package se.elvivel.android.ui.appsettings.editaccount

import com.google.gson.annotations.SerializedName

data class DeleteAccountResponseApi(
    @SerializedName("confirmation_required")
    val confirmationRequired: Boolean,
    @SerializedName("confirmation_type")
    val confirmationType: String?,
)
