/*
 * Turns an AiPersonaEntity into one plain INSERT on the ai_persona table. Room takes the SQL from
 * createQuery and calls bind for each entity before running it. bind fills the six placeholders in
 * the same order as the column list. Each field is a nullable string, so it is bound as text or as
 * SQL NULL.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.AiPersonaEntity

internal class AiPersonaInsertionAdapter(database: RoomDatabase) : EntityInsertionAdapter<AiPersonaEntity>(database) {
  override fun createQuery(): String {
    // Without OR REPLACE, a row that breaks a uniqueness constraint makes this insert abort
    // instead of overwriting the existing row.
    return "INSERT INTO `ai_persona` (`id`,`name`,`description`,`avatar`,`avatar_thumbnail`,`join_link`) VALUES (?,?,?,?,?,?)"
  }

  override fun bind(statement: SupportSQLiteStatement, entity: AiPersonaEntity) {
    // Placeholder indexes start at 1 and must follow the column order above; swapping two binds
    // would store values in the wrong columns without any error.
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
  }
}
