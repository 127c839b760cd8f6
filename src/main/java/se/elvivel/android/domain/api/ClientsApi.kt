/*
 * Gson-mapped object carrying one integer under the JSON key android.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class ClientsApi(
    @SerializedName("android")
    val android: Int
)
