/*
 * Room result type that pairs a community space with the community whose id equals the space's
 * communityId, declared non-null.
 */
package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.CommunitySpaceEntity

class CommunitySpaceDbJoin(
    @Embedded val communitySpace: CommunitySpaceEntity,
    @Relation(
        parentColumn = "communityId",
        entityColumn = "id",
    ) val communityEntity: CommunityEntity
)
