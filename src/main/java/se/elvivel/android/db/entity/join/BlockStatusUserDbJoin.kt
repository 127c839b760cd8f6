/*
 * Room result type that pairs a blocked-users row with the chat user whose userIdBySt2 equals its
 * userST2, or null when no such chat user is stored.
 */
package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.BlockedUsersEntity
import se.elvivel.android.db.entity.ChatUserDbEntity

class BlockStatusUserDbJoin(
    @Embedded val blockedUsersEntity: BlockedUsersEntity,
    @Relation(
        parentColumn = "userST2",
        entityColumn = "userIdBySt2"
    )
    val chatUser: ChatUserDbEntity?
)
