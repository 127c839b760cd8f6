/*
 * Writes an AiPersonaEntity over an existing ai_persona row. createQuery supplies an UPDATE that
 * sets all six columns and picks the row by id. bind fills placeholders 1 to 6 from the entity in
 * column order, then binds the entity's id again at placeholder 7 for the WHERE clause.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.AiPersonaEntity

internal class AiPersonaUpdateAdapter(database: RoomDatabase) : EntityDeletionOrUpdateAdapter<AiPersonaEntity>(database) {
  override fun createQuery(): String {
    return "UPDATE `ai_persona` SET `id` = ?,`name` = ?,`description` = ?,`avatar` = ?,`avatar_thumbnail` = ?,`join_link` = ? WHERE `id` = ?"
  }

  override fun bind(statement: SupportSQLiteStatement, entity: AiPersonaEntity) {
    if (entity.personaId == null) {
      statement.bindNull(1)
    } else {
      statement.bindString(1, entity.personaId)
    }
    if (entity.personaName == null) {
      statement.bindNull(2)
    } else {
      statement.bindString(2, entity.personaName)
    }
    if (entity.personaDescription == null) {
      statement.bindNull(3)
    } else {
      statement.bindString(3, entity.personaDescription)
    }
    if (entity.avatarUrl == null) {
      statement.bindNull(4)
    } else {
      statement.bindString(4, entity.avatarUrl)
    }
    if (entity.avatarThumbnailUrl == null) {
      statement.bindNull(5)
    } else {
      statement.bindString(5, entity.avatarThumbnailUrl)
    }
    if (entity.joinLink == null) {
      statement.bindNull(6)
    } else {
      statement.bindString(6, entity.joinLink)
    }
    // The WHERE value is the same personaId bound at index 1, so the row is found by its current
    // id and the id column is rewritten with the same value. With a null personaId, `id` = NULL is
    // never true in SQL, so no row is updated.
    if (entity.personaId == null) {
      statement.bindNull(7)
    } else {
      statement.bindString(7, entity.personaId)
    }
  }
}
