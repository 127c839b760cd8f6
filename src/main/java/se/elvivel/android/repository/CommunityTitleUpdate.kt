/*
 * Logs a community_title_update analytics event, then saves the given community through the
 * repository and returns the stored entity.
 */
package se.elvivel.android.repository

import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.domain.api.CommunityApi

internal class CommunityTitleUpdate(private val repository: CommunityRepository) {
    suspend operator fun invoke(communityApi: CommunityApi): CommunityEntity {
        repository.stats.logEvent("community_title_update", null)
        return repository.saveCommunity(communityApi)
    }
}
