/*
 * Inserts a StoryMetadataEntity into story_metadata_entity. Each row holds a link tied to a story
 * id, the four corner points of an area as x/y pairs, and a layer index. The adapter needs no dao
 * because it does no enum or date conversion.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.StoryMetadataEntity

internal class StoryMetadataInsertionAdapter(
  database: RoomDatabase
) : EntityInsertionAdapter<StoryMetadataEntity>(database) {
  protected override fun createQuery(): String {
    return "INSERT INTO `story_metadata_entity` (`link`,`story_id`,`bottom_left_corner_x`,`bottom_left_corner_y`,`bottom_right_corner_x`,`bottom_right_corner_y`,`top_left_corner_x`,`top_left_corner_y`,`top_right_corner_x`,`top_right_corner_y`,`layerIndex`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"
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
    statement.bindDouble(3, entity.bottomLeftCornerX.toDouble())
    statement.bindDouble(4, entity.bottomLeftCornerY.toDouble())
    statement.bindDouble(5, entity.bottomRightCornerX.toDouble())
    statement.bindDouble(6, entity.bottomRightCornerY.toDouble())
    statement.bindDouble(7, entity.topLeftCornerX.toDouble())
    statement.bindDouble(8, entity.topLeftCornerY.toDouble())
    statement.bindDouble(9, entity.topRightCornerX.toDouble())
    statement.bindDouble(10, entity.topRightCornerY.toDouble())
    // layerIndex is stored as an integer in the camel-case layerIndex column and cannot be NULL.
    statement.bindLong(11, entity.layerIndex.toLong())
  }
}
