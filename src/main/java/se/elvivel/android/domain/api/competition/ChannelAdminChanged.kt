/*
 * Applies a channel-member update push by passing its one member record to addChannelMembers on
 * the channels repository as a single-element list.
 */
package se.elvivel.android.domain.api.competition

import se.elvivel.android.communication.notifications.fcm.NotificationSynchronisationModule
import se.elvivel.android.domain.api.PushChannelMemberUpdate

internal suspend fun NotificationSynchronisationModule.channelAdminChanged(update: PushChannelMemberUpdate) {
    channelsRepository.addChannelMembers(update.channelId, listOf(update.channelMemberApi))
}
