/*
 * Applies a channel-member-added push by passing its one member record to the channels repository
 * as a single-element list.
 */
package se.elvivel.android.domain.api.competition

import se.elvivel.android.communication.notifications.fcm.NotificationSynchronisationModule
import se.elvivel.android.domain.api.PushChannelMemberAdded

internal suspend fun NotificationSynchronisationModule.channelAdminAdded(added: PushChannelMemberAdded) {
    channelsRepository.addChannelMembers(added.channelId, listOf(added.channelMemberApi))
}
