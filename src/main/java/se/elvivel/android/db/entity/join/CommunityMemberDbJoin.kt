/*
 * Room result type that pairs a member's community data row with the member whose id equals its
 * memberId; the member is declared non-null.
 */
package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.MemberCommunityDataEntity
import se.elvivel.android.db.entity.MemberEntity

class CommunityMemberDbJoin(
    @Embedded
    val memberCommunityData: MemberCommunityDataEntity,
    @Relation(
        parentColumn = "memberId",
        entityColumn = "id"
    )
    val member: MemberEntity
)
