/*
 * Converts each ChannelMemberApi into a ChannelMember through toChannelMember with the stored
 * userId; the result keeps input order and length.
 */
package se.elvivel.android.repository

import se.elvivel.android.domain.api.ChannelMemberApi
import se.elvivel.android.repository.ChannelsRepository.ChannelMember

internal class UpdateChannelAdminsMapper(private val userId: String) {
    suspend operator fun invoke(members: List<ChannelMemberApi>): List<ChannelMember> {
        return members.map {
            it.toChannelMember(userId)
        }
    }
}
