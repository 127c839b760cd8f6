package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.StoryEntity
import se.elvivel.android.db.entity.StoryUserReactionEntity

/**
 * A story with each user reaction whose storyId matches its id, each with its member; an empty
 * list when none exist.
 */
class StoryReactionDbJoin(
    @Embedded
    val story: StoryEntity,
    @Relation(
        entity = StoryUserReactionEntity::class,
        entityColumn = "storyId",
        parentColumn = "id"
    )
    val reactions: List<StoryReactionUserDbJoin>
)
