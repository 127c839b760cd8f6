/*
 * Records a community_description_update stats event first, then saves the community through
 * saveCommunity and returns its result.
 */
package se.elvivel.android.repository

import se.elvivel.android.domain.api.CommunityApi

internal suspend fun CommunityRepository.updateDescriptionCommunity(communityApi: CommunityApi) =
    stats.trackEvent("community_description_update", null).let { saveCommunity(communityApi) }
