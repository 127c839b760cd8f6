/*
 * Stores a blocked user in blocked_users with INSERT OR REPLACE. An entity that clashes with an
 * existing row on a unique key therefore replaces that row instead of failing.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.BlockedUsersEntity

internal class BlockedUsersInsertionAdapter(database: RoomDatabase) : EntityInsertionAdapter<BlockedUsersEntity>(database) {
  override fun createQuery(): String {
    return "INSERT OR REPLACE INTO `blocked_users` (`user_id`,`msisdn`) VALUES (?,?)"
  }

  override fun bind(statement: SupportSQLiteStatement, entity: BlockedUsersEntity) {
    // userId is always bound as a 64-bit integer and is never NULL; only the phone number can be
    // stored as NULL.
    statement.bindLong(1, entity.userId.toLong())
    if (entity.phoneNumber == null) {
      statement.bindNull(2)
    } else {
      statement.bindString(2, entity.phoneNumber)
    }
  }
}
