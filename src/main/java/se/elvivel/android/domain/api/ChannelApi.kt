/*
 * Bundles a channel with its competition and channel competitor, both nullable, so callers must
 * handle a channel that has neither.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName
import se.elvivel.android.domain.api.competition.CompetitionApi
import se.elvivel.android.domain.api.competition.CompetitorApi

data class ChannelApi(
    @SerializedName("channel") val channel: ChannelsApi.Channel,
    @SerializedName("competition") val competition: CompetitionApi?,
    @SerializedName("channel_competitor") val channelCompetitor: CompetitorApi?,
)
