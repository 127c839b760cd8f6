/*
 * Saves a batch of API channels and the user's membership in each through MainDao. Membership rows
 * are written first, then memberships are cleared for channels that have none, and then channel
 * entities are stored and returned.
 */
package se.elvivel.android.repository

import se.elvivel.android.db.dao.MainDao
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.domain.api.ChannelsApi

class ChannelsSharedRepository(
    val mainDao: MainDao
) {

    suspend fun saveChannelsAndMembers(
        communityId: String?,
        channels: List<ChannelsApi.Channel>
    ): List<ChannelEntity> {

        // The filter guarantees that the !! cannot fail. Each member row is keyed by the channel's
        // stId.
        mainDao.insertAppFeatureRows(
            channels
                .filter { it.channelMemberApi != null }
                .map { channel ->
                    (channel.channelMemberApi!!).toChannelMember(
                        channelId = channel.stId
                    )
                }
        )

        // Channels that come without member info get their stored members cleared.
        mainDao.clearChannelMembers(
            channels.filter { it.channelMemberApi == null }.map { it.stId }
        )

        val channelEntities = channels.map(ChannelsApi.Channel::toChannelEntity)
        // With a communityId, the entities go to replaceChannelMembers for that community. Without
        // one, they are only inserted. Either way, the mapped list is returned in input order.
        if (communityId != null) {
            mainDao.replaceChannelMembers(communityId, channelEntities)
        } else {
            mainDao.insertChannelEntities(channelEntities)
        }

        return channelEntities
    }
}
