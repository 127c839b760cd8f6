/*
 * Room result type that pairs a member's channel settings row with the member whose id equals its
 * memberId, declared non-null.
 */
package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.MemberChannelSettingsEntity
import se.elvivel.android.db.entity.MemberEntity

class MemberChannelCommunityDbJoin(
    @Embedded
    val memberChannelSettings: MemberChannelSettingsEntity,
    @Relation(parentColumn = "memberId", entityColumn = "id")
    val member: MemberEntity
)
