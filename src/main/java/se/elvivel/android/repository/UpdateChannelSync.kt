/*
 * Saves a fetched channel, then any competition and channel competitor it carries, and returns the
 * channel unchanged.
 */
package se.elvivel.android.repository

import se.elvivel.android.domain.api.ChannelApi

internal class UpdateChannelSync(private val repository: ChannelsRepository) {
    suspend operator fun invoke(channel: ChannelApi): ChannelApi {
        repository.saveChannel(channel)
        // Runs only when the channel carries a competition, which is saved as a one-element list.
        channel.competition?.let {
            repository.competitionRepository.saveCompetitions(listOf(it), false)
        }
        // Skipped when channelCompetitor is null; otherwise saved together with the nested
        // channel's stId.
        channel.channelCompetitor?.let {
            repository.competitionRepository.saveCompetitorsSubmissions(
                listOf(it),
                channel.channel.stId
            )
        }
        return channel
    }
}
