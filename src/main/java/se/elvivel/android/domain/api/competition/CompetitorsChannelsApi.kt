/*
 * Carries a JSON list of competitors together with an optional list of channels, keeping the two
 * lists side by side.
 */
package se.elvivel.android.domain.api.competition

import com.google.gson.annotations.SerializedName
import se.elvivel.android.domain.api.ChannelsApi

class CompetitorsChannelsApi {
    @SerializedName("competitors")
    lateinit var competitors: List<CompetitorApi>
    @SerializedName("channels")
    var channels: List<ChannelsApi.Channel>? = null

    override fun toString(): String {
        return "CompetitorsChannelsApi(channels=$channels, competitors=$competitors)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CompetitorsChannelsApi) return false

        if (channels != other.channels) return false
        if (competitors != other.competitors) return false

        return true
    }

    override fun hashCode(): Int {
        // channels may be null, and the nullable hashCode extension then yields 0. The result then
        // reduces to the hash of the competitors list, since 31 * 0 + h is h.
        var result = channels.hashCode()
        result = 31 * result + competitors.hashCode()
        return result
    }
}
