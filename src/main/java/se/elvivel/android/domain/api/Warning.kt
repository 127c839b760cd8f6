/*
 * Holds a warning Gson reads from JSON and classes it by its numeric error code.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class Warning(
    @SerializedName("message_id")
    val messageId: String,

    @SerializedName("message")
    val message: String,

    @SerializedName("error_code")
    val errorCode: Int
) {

    /**
     * Codes 2 and 3 count as blocking; any other code, including 1, does not.
     */
    val isBlocking: Boolean
        get() = errorCode.let { it == 2 || it == 3 }

    val isInformational: Boolean
        get() = errorCode == 1


    enum class ErrorCode {
        NOT_ALLOWED_TO_DELETE,
        ALREADY_DELETED,
        MESSAGE_DOESNT_EXISTS
    }
}
