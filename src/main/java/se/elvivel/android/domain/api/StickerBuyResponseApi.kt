/*
 * Result of buying a sticker pack: a success flag, a nullable error message and the pack, with
 * getters for the flag and the error.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class StickerBuyResponseApi(
        @SerializedName("success")
        private val success: Boolean,
        @SerializedName("error")
        private val error: String?,
        @SerializedName("pack")
        private val packApi: PackApi
) {

    fun getError(): String? {
        return error
    }

    fun getSuccess(): Boolean {
        return success
    }
}
