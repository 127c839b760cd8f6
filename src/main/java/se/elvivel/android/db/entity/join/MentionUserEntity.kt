/*
 * Room result type for a mention with the user whose userIdBySt2 equals the mention's userId, or
 * null when absent.
 */
package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.MentionEntity

class MentionUserEntity(
    @Embedded val mention: MentionEntity,
    @Relation(
        parentColumn = "userId",
        entityColumn = "userIdBySt2",
    )
    val userBlockStatus: UserBlockStatusDbJoin?

)
