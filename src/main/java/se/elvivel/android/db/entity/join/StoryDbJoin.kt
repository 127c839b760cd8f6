/*
 * A story with every metadata row whose storyId equals the story's id, loaded by Room in a
 * separate query; empty when none match.
 */
package se.elvivel.android.db.entity.join

import androidx.room.Embedded
import androidx.room.Relation
import se.elvivel.android.db.entity.StoryEntity
import se.elvivel.android.db.entity.StoryMetadataEntity

class StoryDbJoin(
    @Embedded
    val story: StoryEntity,
    @Relation(
        entity = StoryMetadataEntity::class,
        entityColumn = "storyId",
        parentColumn = "id"
    )
    val entries: List<StoryMetadataEntity>
)
