/*
 * Pairs a reaction with the reacting user's chat user row and block lists, found by the reaction's
 * userId; null when no user matches.
 */
package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.ChatUserDbEntity
import se.elvivel.android.db.entity.ReactionEntity

class ReactionUserEntity(
    @Embedded val reaction: ReactionEntity,
    @Relation(
        entity = ChatUserDbEntity::class,
        entityColumn = "id",
        parentColumn = "userId",
    )
    val blockStatus: UserBlockStatusDbJoin?
)
