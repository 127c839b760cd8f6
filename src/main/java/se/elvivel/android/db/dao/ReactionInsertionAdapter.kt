/*
 * Saves a message reaction into message_reaction with INSERT OR REPLACE, so a reaction that
 * clashes with an existing row on a unique key overwrites it. bind stores the three ids and the
 * reaction as text or NULL. The set time is the Long from DateTimeConverter.toMillis, and the last
 * column holds a 0/1 flag.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.ReactionEntity

internal class ReactionInsertionAdapter(
  val dao: MainDao_Impl,
  database: RoomDatabase
) : EntityInsertionAdapter<ReactionEntity>(database) {
  protected override fun createQuery(): String {
    return "INSERT OR REPLACE INTO `message_reaction` (`chat_st_id`,`user_st_id`,`message_st_id`,`reaction_id`,`set_at`,`show_notification`) VALUES (?,?,?,?,?,?)"
  }

  protected override fun bind(statement: SupportSQLiteStatement, entity: ReactionEntity) {
    if (entity.chatStId == null) {
      statement.bindNull(1)
    } else {
      statement.bindString(1, entity.chatStId)
    }
    if (entity.userStId == null) {
      statement.bindNull(2)
    } else {
      statement.bindString(2, entity.userStId)
    }
    if (entity.messageStId == null) {
      statement.bindNull(3)
    } else {
      statement.bindString(3, entity.messageStId)
    }
    if (entity.reaction == null) {
      statement.bindNull(4)
    } else {
      statement.bindString(4, entity.reaction)
    }
    // When the converter returns null, set_at is stored as NULL rather than as any numeric time.
    val setAtMillis: Long? = DateTimeConverter.toMillis(entity.setAt)
    if (setAtMillis == null) {
      statement.bindNull(5)
    } else {
      statement.bindLong(5, setAtMillis.toLong())
    }
    // The show_notification column receives previouslySeen: true stores 1, false stores 0, and the
    // column is never NULL.
    val showNotificationFlag: Int = if (entity.previouslySeen) 1 else 0
    statement.bindLong(6, showNotificationFlag.toLong())
  }
}
