/*
 * Room result type for a channel with its community, matched on communityId, and the member's
 * settings row for that channel, matched on channelId and null when absent.
 */
package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.MemberChannelSettingsEntity

class ChannelCommunityMemberDataDbJoin(
    @Embedded val channel: ChannelEntity,
    @Relation(parentColumn = "communityId", entityColumn = "id")
    val community: CommunityEntity,
    @Relation(parentColumn = "id", entityColumn = "channelId")
    val memberChannelSettings: MemberChannelSettingsEntity?
) {
    /**
     * Equality looks only at the channel and the member settings, so two results that differ only
     * in community count as equal. The javaClass check means a subclass instance never equals a
     * base one.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (javaClass != other?.javaClass) return false

        other as ChannelCommunityMemberDataDbJoin

        if (channel != other.channel) return false
        if (memberChannelSettings != other.memberChannelSettings) return false

        return true
    }

    /**
     * Uses the same two fields as equals, so equal results hash alike; a null settings row adds 0.
     */
    override fun hashCode(): Int {
        var result = channel.hashCode()
        result = 31 * result + (memberChannelSettings?.hashCode() ?: 0)
        return result
    }
}
