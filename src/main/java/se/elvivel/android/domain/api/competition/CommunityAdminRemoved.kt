/*
 * Saves the member carried by a community admin-removed push into the community repository under
 * that push's community id.
 */
package se.elvivel.android.domain.api.competition

import se.elvivel.android.communication.notifications.fcm.NotificationSynchronisationModule
import se.elvivel.android.domain.api.AdminRemovedPush

internal suspend fun NotificationSynchronisationModule.communityAdminRemoved(push: AdminRemovedPush) {
    communityRepository.saveCommunityMembers(push.communityId, push.member)
}
