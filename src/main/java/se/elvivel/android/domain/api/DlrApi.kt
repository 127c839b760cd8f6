/*
 * Gson model of one user's delivered and read status. Either status may be null.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class DlrApi(
    @SerializedName("user_id")
    val userId: Long,
    @SerializedName("delivered")
    val delivered: Status?,
    @SerializedName("read")
    val read: Status?
)
