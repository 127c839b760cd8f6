package se.elvivel.android.repository

import se.elvivel.android.domain.api.ChannelApi

internal class UpdateChannelSync(private val repository: ChannelsRepository) {
    /**
     * Order is channel, then optional competition, then competitor keyed by channel id.
     */
    suspend operator fun invoke(channel: ChannelApi): ChannelApi {
        repository.saveChannel(channel)
        channel.competition?.let {
            repository.competitionRepository.saveCompetitions(listOf(it), false)
        }
        // A null channel id throws here, after the earlier saves have already run.
        channel.channelCompetitor?.let {
            repository.competitionRepository.saveCompetitors(
                listOf(it),
                channel.channel.id!!
            )
        }
        return channel
    }
}
