/*
 * Saves the community from the response through saveCommunity and returns whatever that call
 * returns.
 */
package se.elvivel.android.repository

import se.elvivel.android.domain.api.CommunityApi

internal suspend fun CommunityRepository.updateCoverCommunity(communityApi: CommunityApi) =
    saveCommunity(communityApi)
