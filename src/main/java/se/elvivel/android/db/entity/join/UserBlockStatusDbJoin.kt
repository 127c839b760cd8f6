/*
 * A chat user plus an embedded block row, which Room leaves null when all its columns are null,
 * and every block row whose blockedById equals the parent's blockedId column.
 */
package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.BlockedUsersEntity
import se.elvivel.android.db.entity.ChatUserDbEntity

class UserBlockStatusDbJoin(
    @Embedded val chatUser: ChatUserDbEntity,
    @Embedded val blockedUser: BlockedUsersEntity?,
    @Relation(
        entity = BlockedUsersEntity::class,
        entityColumn = "blockedById",
        parentColumn = "blockedId"
    )
    val blockedUsers: List<BlockedUsersEntity>
)
