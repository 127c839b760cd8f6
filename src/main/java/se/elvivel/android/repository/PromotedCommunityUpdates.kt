/*
 * Converts each response community to an entity update in the same order, with no database write.
 */
package se.elvivel.android.repository

import se.elvivel.android.domain.api.CommunitiesApi

internal suspend fun CommunityRepository.promotedCommunityUpdates(communitiesApi: CommunitiesApi) =
    communitiesApi.communities.map { it.toCommunityEntityUpdate() }
