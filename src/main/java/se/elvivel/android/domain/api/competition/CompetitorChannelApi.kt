/*
 * Pairs a channel from ChannelsApi with the competitor tied to it, read as one JSON object with
 * the keys "channel" and "competitor".
 */
package se.elvivel.android.domain.api.competition

import com.google.gson.annotations.SerializedName
import se.elvivel.android.domain.api.ChannelsApi

class CompetitorChannelApi {
    @SerializedName("channel")
    lateinit var channel: ChannelsApi.Channel
    @SerializedName("competitor")
    lateinit var competitor: CompetitorApi

    override fun toString(): String {
        return "CompetitorChannelApi(channel=$channel, competitor=$competitor)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CompetitorChannelApi) return false

        if (channel != other.channel) return false
        if (competitor != other.competitor) return false

        return true
    }

    /**
     * Both parts feed the hash, so equal pairs hash alike. With channel hash c and competitor hash
     * p, the result is 31 * c + p.
     */
    override fun hashCode(): Int {
        var result = channel.hashCode()
        result = 31 * result + competitor.hashCode()
        return result
    }
}
