/*
 * Unwraps the channelMember from a ChannelMemberApiWrapper and converts it with toChannelMember,
 * passing the userId supplied at construction.
 */
package se.elvivel.android.repository

import se.elvivel.android.domain.api.ChannelMemberApiWrapper
import se.elvivel.android.repository.ChannelsRepository.ChannelMember

internal class UpdateAdminPermissionMapper(
    private val userId: String
) {
    suspend operator fun invoke(member: ChannelMemberApiWrapper): ChannelMember {
        return member.channelMember.toChannelMember(userId)
    }
}
