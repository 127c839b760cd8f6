/*
 * Fetches promoted communities, converts them through the repository, saves them, and returns true
 * only when the final result is a ResultApi.Success.
 */
package se.elvivel.android.repository

import se.elvivel.librarynetwork.api.ResultApi
import se.elvivel.librarynetwork.api.map

internal class PromotedCommunitiesUpdate(private val repository: CommunityRepository) {

    suspend operator fun invoke(): Boolean {
        val api = repository.api.getPromotedCommunities()
        val communities = api.map { repository.promotedCommunityUpdates(it) }
        val saved = communities.map(PromotedCommunitiesSave(repository)::save)
        return saved is ResultApi.Success

    }
}
