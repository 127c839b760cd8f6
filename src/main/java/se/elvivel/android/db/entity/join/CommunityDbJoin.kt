/*
 * Room result type for a community with the member's community data, a single channel and a single
 * competition with its submissions, each looked up from the community's id. Every part is
 * nullable, so a community with none of them still loads.
 */
package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.CompetitionEntity
import se.elvivel.android.db.entity.MemberCommunityDataEntity

class CommunityDbJoin(
    @Embedded
    val community: CommunityEntity,
    @Relation(
        entity = MemberCommunityDataEntity::class,
        parentColumn = "id",
        entityColumn = "communityId"
    )
    val memberCommunityData: MemberCommunityDataEntity?,
    @Relation(
        entity = ChannelEntity::class,
        parentColumn = "id",
        entityColumn = "communityId"
    )
    val channel: ChannelEntity?,
    @Relation(
        entity = CompetitionEntity::class,
        parentColumn = "id",
        entityColumn = "channelId"
    )
    val competitionSubmission: CompetitionSubmissionDbJoin?
)
