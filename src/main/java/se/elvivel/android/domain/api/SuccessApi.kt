/*
 * Gson response carrying one boolean "success" flag, read through isSuccess().
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class SuccessApi (

        @SerializedName("success")
        var success: Boolean

) {
    fun isSuccess(): Boolean = success
}
