/*
 * One story reaction with the member whose id equals the reaction's userId, which Room fetches
 * after it reads the reaction row.
 */
package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.MemberEntity
import se.elvivel.android.db.entity.StoryUserReactionEntity

class StoryReactionUserDbJoin(
    @Embedded
    val storyReaction: StoryUserReactionEntity,
    @Relation(
        entity = MemberEntity::class,
        entityColumn = "id",
        parentColumn = "userId",
    )
    val memberEntity: MemberEntity
)
