package se.elvivel.android.repository

import androidx.room.withTransaction
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.domain.api.CommunityApi

/**
 * Saves a community and its competition, if any, in one transaction and returns the stored entity.
 */
internal class CommunityApiSaver(private val repository: CommunityRepository) :
    suspend (CommunityApi) -> CommunityEntity {
    override suspend operator fun invoke(api: CommunityApi): CommunityEntity =
        repository.transactionExecutor.database.withTransaction {
            val communityEntity = repository.saveCommunity(api)
            // Saved in the same transaction, so a failed competition save rolls back the community
            // too.
            api.community.competition?.let {
                repository.competitionRepository.saveCompetitions(listOf(it), true)
            }
            // Falls back to the stored entity when no simulated version exists.
            repository.simulatedData.mergeCommunityData(communityEntity) ?: communityEntity
        }
}
