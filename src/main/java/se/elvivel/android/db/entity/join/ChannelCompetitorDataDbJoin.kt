/*
 * Room result type for a channel with the competitor row whose channelId equals the channel's id,
 * loaded as a CompetitorSubmissionsDbJoin so its submissions and competition come along.
 */
package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.db.entity.CompetitorEntity

class ChannelCompetitorDataDbJoin(
    @Embedded val channel: ChannelEntity,
    @Relation(
        entity = CompetitorEntity::class,
        parentColumn = "id",
        entityColumn = "channelId"

    )
    val competitorEntity: CompetitorSubmissionsDbJoin
)
