/*
 * Pulls the channelMembers list out of a ChannelMembersListApi response and returns it with no
 * filtering or mapping.
 */
package se.elvivel.android.repository

import se.elvivel.android.domain.api.ChannelMemberApi
import se.elvivel.android.domain.api.ChannelMembersListApi

internal class SearchChannelMemberListApi {
    suspend operator fun invoke(api: ChannelMembersListApi): List<ChannelMemberApi> {
        return api.channelMembers
    }
}
