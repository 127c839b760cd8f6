/*
 * Inserts a list of community updates through the repository's main DAO and returns the same list
 * unchanged.
 */
package se.elvivel.android.repository

import se.elvivel.android.db.entity.CommunityEntityUpdate

internal class PromotedCommunitiesSave(private val repository: CommunityRepository) {
    suspend  fun save(items: List<CommunityEntityUpdate>): List<CommunityEntityUpdate> {
        repository.mainDao.insertCommunityEntitiesList(items)
        return items
    }
}
