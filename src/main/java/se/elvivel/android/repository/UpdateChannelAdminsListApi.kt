/*
 * Extracts the channelMembers list from a ChannelAdminsListApi response and returns it directly,
 * with no mapping or filtering.
 */
package se.elvivel.android.repository

import se.elvivel.android.domain.api.ChannelAdminsListApi
import se.elvivel.android.domain.api.ChannelMemberApi

internal class UpdateChannelAdminsListApi {
    suspend operator fun invoke(api: ChannelAdminsListApi): List<ChannelMemberApi> {
        return api.channelMembers
    }
}
