/*
 * Refreshes the channel, then loads its messages, forcing a refresh when no stored channel member
 * exists for the current user.
 */
package se.elvivel.android.ui.community.page

import se.elvivel.android.domain.message.Message

suspend fun CommunityAnnouncementsViewModel.onCreatedCoroutine(data: Message.ChannelData) {
    channelsRepository.updateChannel(data.channelId)

    val userId = currentUser.userIdSt3
    val channelMember = communityRepository.mainDao.getChannelMember(data.channelId, userId)
    communityRepository.getChannelMessages(
        data,
        forceRefresh = channelMember == null
    )
}
