/*
 * Updates a story_metadata_entity row found by its link. It sets all eleven columns from the
 * entity in the same order as the insert adapter, then binds link again at placeholder 12 for the
 * WHERE clause.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.StoryMetadataEntity

internal class StoryMetadataUpdateAdapter(
  database: RoomDatabase
) : EntityDeletionOrUpdateAdapter<StoryMetadataEntity>(database) {
  protected override fun createQuery(): String {
    // The row is keyed by link, and link is also in the SET list, so it is rewritten with the same
    // value it was matched on.
    return "UPDATE `story_metadata_entity` SET `link` = ?,`story_id` = ?,`bottom_left_corner_x` = ?,`bottom_left_corner_y` = ?,`bottom_right_corner_x` = ?,`bottom_right_corner_y` = ?,`top_left_corner_x` = ?,`top_left_corner_y` = ?,`top_right_corner_x` = ?,`top_right_corner_y` = ?,`layerIndex` = ? WHERE `link` = ?"
  }

  protected override fun bind(statement: SupportSQLiteStatement, entity: StoryMetadataEntity) {
    if (entity.link == null) {
      statement.bindNull(1)
    } else {
      statement.bindString(1, entity.link)
    }
    if (entity.storyId == null) {
      statement.bindNull(2)
    } else {
      statement.bindString(2, entity.storyId)
    }
    // The eight coordinates and the layer index are non-null numbers, so only link and story_id
    // can be stored as NULL.
    statement.bindDouble(3, entity.bottomLeftCornerX.toDouble())
    statement.bindDouble(4, entity.bottomLeftCornerY.toDouble())
    statement.bindDouble(5, entity.bottomRightCornerX.toDouble())
    statement.bindDouble(6, entity.bottomRightCornerY.toDouble())
    statement.bindDouble(7, entity.topLeftCornerX.toDouble())
    statement.bindDouble(8, entity.topLeftCornerY.toDouble())
    statement.bindDouble(9, entity.topRightCornerX.toDouble())
    statement.bindDouble(10, entity.topRightCornerY.toDouble())
    statement.bindLong(11, entity.layerIndex.toLong())
    // Placeholder 12 repeats link for the WHERE clause. With a null link, `link` = NULL matches
    // nothing and no row is updated.
    if (entity.link == null) {
      statement.bindNull(12)
    } else {
      statement.bindString(12, entity.link)
    }
  }
}
