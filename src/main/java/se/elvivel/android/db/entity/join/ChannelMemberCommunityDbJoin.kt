/*
 * Room result type that loads a channel with three related parts: the member's settings and the
 * competitor entry, both matched on channelId and both nullable, and the community, matched on the
 * channel's communityId.
 */
package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.MemberChannelSettingsEntity

class ChannelMemberCommunityDbJoin(
    @Embedded
    val channel: ChannelEntity,
    @Relation(parentColumn = "id", entityColumn = "channelId")
    val memberChannelSettings: MemberChannelSettingsEntity?,
    @Relation(parentColumn = "communityId", entityColumn = "id")
    val community: CommunityEntity,
    @Relation(parentColumn = "id", entityColumn = "channelId")
    val competitorSubmissions: CompetitorSubmissionsDbJoin?
)
