/*
 * Saves member rows through Room's EntityInsertionAdapter, which prepares createQuery's SQL and
 * calls bind for each entity. INSERT OR REPLACE swaps out an existing row that conflicts on a
 * unique or primary key. Every column is nullable in the bindings, and each null is written as SQL
 * NULL.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.MemberEntity

internal class MemberInsertionAdapter(
  database: RoomDatabase
) : EntityInsertionAdapter<MemberEntity>(database) {
  /**
   * Columns 1 to 6 match bind indexes 1 to 6; memberId fills `id` and the two avatar URL fields
   * fill `avatar` and `avatar_thumbnail`.
   */
  public override fun createQuery(): String =
      "INSERT OR REPLACE INTO `member` (`id`,`member_name`,`msisdn`,`masked_msisdn`,`avatar`,`avatar_thumbnail`) VALUES (?,?,?,?,?,?)"

  public override fun bind(statement: SupportSQLiteStatement, entity: MemberEntity) {
    if (entity.memberId == null) {
      statement.bindNull(1)
    } else {
      statement.bindString(1, entity.memberId)
    }
    if (entity.memberName == null) {
      statement.bindNull(2)
    } else {
      statement.bindString(2, entity.memberName)
    }
    if (entity.msisdn == null) {
      statement.bindNull(3)
    } else {
      // msisdn is bound as an integer rather than text, unlike the masked form at placeholder 4.
      statement.bindLong(3, entity.msisdn)
    }
    if (entity.maskedMsisdn == null) {
      statement.bindNull(4)
    } else {
      statement.bindString(4, entity.maskedMsisdn)
    }
    if (entity.avatarImageUrl == null) {
      statement.bindNull(5)
    } else {
      statement.bindString(5, entity.avatarImageUrl)
    }
    if (entity.avatarThumbnailUrl == null) {
      statement.bindNull(6)
    } else {
      statement.bindString(6, entity.avatarThumbnailUrl)
    }
  }
}
