/*
 * Room result type that loads a channel together with the community whose id equals the channel's
 * communityId; the community is declared non-null.
 */
package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.db.entity.CommunityEntity

class ChannelCommunityDataDbJoin (
    @Embedded val channel: ChannelEntity,
    @Relation(
        parentColumn = "communityId",
        entityColumn = "id"
    )
    val community: CommunityEntity,
)
