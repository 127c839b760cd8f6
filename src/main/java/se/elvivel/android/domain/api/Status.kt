/*
 * Status entry parsed from JSON, with a long id, an integer channel id and a long timestamp, each
 * read through its own getter.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class Status(
    @SerializedName("id")
    private val id: Long,
    @SerializedName("channel_id")
    private val channelId: Int,
    @SerializedName("timestamp")
    private val timestamp: Long
) {

    fun getChannelId(): Int {
        return channelId
    }

    fun getId(): Long {
        return id
    }

    fun getTimestamp(): Long {
        return timestamp
    }
}
