/*
 * Handles a channel-member-remove push by passing its one member record to addChannelMembers on
 * the channels repository as a single-element list.
 */
package se.elvivel.android.domain.api.competition

import se.elvivel.android.communication.notifications.fcm.NotificationSynchronisationModule
import se.elvivel.android.domain.api.PushChannelMemberRemove

internal suspend fun NotificationSynchronisationModule.channelAdminRemoved(remove: PushChannelMemberRemove) {
    channelsRepository.addChannelMembers(remove.channelId, listOf(remove.channelMemberApi))
}
