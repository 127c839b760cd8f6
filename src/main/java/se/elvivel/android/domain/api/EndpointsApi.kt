/*
 * Gson model that pairs the WebSocket and HTTPS endpoint URLs read from the ws and http keys.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class EndpointsApi(
    @SerializedName("ws")
    val urlWsEndpoint: String,
    @SerializedName("http")
    val urlApiHttpsEndpoint: String
)
