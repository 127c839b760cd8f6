/*
 * Server details read from JSON: a version string, a hostname and an integer environment code. The
 * fields are private, so callers read them through the explicit getters.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class ServerApi(
    @SerializedName("version")
    private val version: String,
    @SerializedName("hostname")
    private val hostname: String,
    @SerializedName("env")
    private val environment: Int
) {

    fun getEnvironment(): Int {
        return environment
    }

    fun getHostname(): String {
        return hostname
    }

    fun getVersion(): String {
        return version
    }
}
