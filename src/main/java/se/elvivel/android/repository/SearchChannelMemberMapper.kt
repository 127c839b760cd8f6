/*
 * Maps each ChannelMemberApi to a ChannelMember through toChannelMember, passing the query given
 * at construction to every call; list order and size are kept.
 */
package se.elvivel.android.repository

import se.elvivel.android.domain.api.ChannelMemberApi
import se.elvivel.android.repository.ChannelsRepository.ChannelMember

internal class SearchChannelMemberMapper(
    private val query: String
) {
    suspend operator fun invoke(members: List<ChannelMemberApi>): List<ChannelMember> {
        return members.map {
            it.toChannelMember(query)
        }
    }
}
