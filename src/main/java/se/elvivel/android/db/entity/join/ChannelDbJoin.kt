/*
 * Room result type that pairs a channel with the member settings row whose channelId equals the
 * channel's id; here that row is declared non-null.
 */
package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.db.entity.MemberChannelSettingsEntity

class ChannelDbJoin(
    @Embedded
    val channel: ChannelEntity,
    @Relation(
        parentColumn = "id",
        entityColumn = "channelId"
    )
    val memberChannelSettings: MemberChannelSettingsEntity
)
