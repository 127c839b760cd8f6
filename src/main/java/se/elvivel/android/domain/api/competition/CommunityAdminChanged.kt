/*
 * Saves the member carried by a community admin-changed push into the community repository under
 * that push's community id.
 */
package se.elvivel.android.domain.api.competition

import se.elvivel.android.communication.notifications.fcm.NotificationSynchronisationModule
import se.elvivel.android.domain.api.AdminChangedPush

internal suspend fun NotificationSynchronisationModule.communityAdminChanged(push: AdminChangedPush) {
    communityRepository.saveCommunityMembers(push.communityId, push.member)
}
