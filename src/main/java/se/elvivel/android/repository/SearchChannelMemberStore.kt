/*
 * Writes a whole list of channel members through one insertAppFeatureRows call, then returns the
 * same list for the next step.
 */
package se.elvivel.android.repository

import se.elvivel.android.repository.ChannelsRepository.ChannelMember

internal class SearchChannelMemberStore(private val repository: ChannelsRepository) {
    suspend operator fun invoke(members: List<ChannelMember>): List<ChannelMember> {
        repository.mainDao.insertAppFeatureRows(members)
        return members
    }
}
