/*
 * Converts an interests-and-occupations API response into database entities and writes them
 * through the main DAO: interests in one call, then occupations together with their variants in a
 * second.
 */
package se.elvivel.android.repository

import se.elvivel.android.db.entity.UserInterestsEntity
import se.elvivel.android.db.entity.UserOccupationEntity
import se.elvivel.android.db.entity.UserOccupationVariantEntity
import se.elvivel.android.domain.api.InterestsListApi

internal suspend fun Repository.updateUserPreferencesFromInterests(api: InterestsListApi) {
        val interests = api.interests.map { UserInterestsEntity(it.id, it.name) }
        database.mainDao().insertStoryViews(interests)

        val occupations = api.occupations.map { UserOccupationEntity(it.id, it.name) }
        // Each variant is paired with its parent occupation's id so the flat list keeps the link,
        // e.g. occupation 5 with variants 8 and 9 gives two rows with parent 5; null variants add
        // none.
        val occupationVariants = api.occupations.mapNotNull { occupation ->
            occupation.variants?.map { variant ->
                occupation.id to variant
            }
        }
            .flatten()
            .map { (parentId, variant) ->
                UserOccupationVariantEntity(variant.id, variant.name, parentId)
            }
        database.mainDao().replaceMessageRecords(occupations, occupationVariants)
    }
