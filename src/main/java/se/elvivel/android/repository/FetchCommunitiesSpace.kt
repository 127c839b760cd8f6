/*
 * Turns the suggested, highlighted and curated sections of a space response into community entity
 * updates and stores them through mainDao. It then stores one row per community recording its
 * section and position, and returns the update list.
 */
package se.elvivel.android.repository

import se.elvivel.android.db.entity.CommunitySpaceEntity
import se.elvivel.android.db.entity.CommunitySpaceType
import se.elvivel.android.domain.api.CommunitiesSpaceApi

/**
 * The result is the concatenated update list, since each also returns its receiver, ordered
 * suggested, then highlighted, then curated.
 */
internal suspend fun CommunityRepository.fetchCommunitiesSpace(communitiesSpaceResponse: CommunitiesSpaceApi) =
    (communitiesSpaceResponse.suggestedCommunities + communitiesSpaceResponse.highlightedCommunities + communitiesSpaceResponse.curatedCommunities)
        .map { it.toCommunityEntityUpdate() }.also {
            // Updates are inserted before the section rows. Indices restart at 0 in each section:
            // two suggested and one curated community give SUGGESTED 0, SUGGESTED 1, CURATED 0,
            // and an empty section adds no rows.
            mainDao.insertCommunityUpdates(it)
        }.also {
            // Store each community's position within its section of the space
            (communitiesSpaceResponse.suggestedCommunities.mapIndexed { index, community ->
                CommunitySpaceEntity(
                    community.id,
                    CommunitySpaceType.SUGGESTED,
                    index
                )
            } + communitiesSpaceResponse.highlightedCommunities.mapIndexed { index, community ->
                CommunitySpaceEntity(
                    community.id,
                    CommunitySpaceType.HIGHLIGHTED,
                    index
                )
            } + communitiesSpaceResponse.curatedCommunities.mapIndexed { index, community ->
                CommunitySpaceEntity(
                    community.id,
                    CommunitySpaceType.CURATED,
                    index
                )
            }).also { mainDao.insertStoryViewers(it) }
        }
