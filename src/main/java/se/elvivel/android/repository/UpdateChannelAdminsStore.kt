/*
 * Persists the given channel members with a single insertAppFeatureRows call and returns the same
 * list so callers can chain it.
 */
package se.elvivel.android.repository

import se.elvivel.android.repository.ChannelsRepository.ChannelMember

internal class UpdateChannelAdminsStore(private val repository: ChannelsRepository) {
    suspend operator fun invoke(members: List<ChannelMember>): List<ChannelMember> {
        repository.mainDao.insertAppFeatureRows(members)
        return members
    }
}
