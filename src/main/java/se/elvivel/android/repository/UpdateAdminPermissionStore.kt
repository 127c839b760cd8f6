/*
 * Saves a single channel member through insertAppFeatureRows as a one-element list and hands the
 * same member back.
 */
package se.elvivel.android.repository

import se.elvivel.android.repository.ChannelsRepository.ChannelMember

internal class UpdateAdminPermissionStore(private val repository: ChannelsRepository) {
    suspend operator fun invoke(member: ChannelMember): ChannelMember {
        repository.mainDao.insertAppFeatureRows(listOf(member))
        return member
    }
}
