/*
 * Passes the community entity updates to mainDao.insertStoryAggregates and returns the same list
 * for chaining.
 */
package se.elvivel.android.repository

import se.elvivel.android.db.entity.CommunityEntityUpdate

internal suspend fun CommunityRepository.insertCommunityAggregates(communityEntities: List<CommunityEntityUpdate>) =
    communityEntities.also { mainDao.insertStoryAggregates(it) }
