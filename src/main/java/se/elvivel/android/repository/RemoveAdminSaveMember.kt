/*
 * Saves one channel member through insertAppFeatureRows as a one-element list and returns that
 * same member unchanged.
 */
package se.elvivel.android.repository

import se.elvivel.android.repository.ChannelsRepository.ChannelMember

internal class RemoveAdminSaveMember(private val repository: ChannelsRepository) {
    suspend operator fun invoke(member: ChannelMember): ChannelMember {
        repository.mainDao.insertAppFeatureRows(listOf(member))
        return member
    }
}
