/*
 * Returns a lambda that passes the community API object to saveCommunity and yields its
 * CommunityEntity.
 */
package se.elvivel.android.repository

import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.domain.api.CommunityApi

internal fun CommunityRepository.updateAvatarSave(): suspend (CommunityApi) -> CommunityEntity =
    { saveCommunity(it) }
