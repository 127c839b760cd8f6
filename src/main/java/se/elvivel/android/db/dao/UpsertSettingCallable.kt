/*
 * Binds a key, a value, a type and a timestamp into the DAO's shared upsert-setting statement,
 * then executes it in a transaction and returns the affected-row count. Nullable strings are bound
 * as SQL NULL.
 */
package se.elvivel.android.db.dao

import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

internal class UpsertSettingCallable(
  private val timestamp: Long,
  private val key: String?,
  private val value: String?,
  private val type: String?,
  private val dao: MainDao_Impl
) : Callable<Int> {
  public override fun call(): Int {
    val _stmt: SupportSQLiteStatement = dao.__preparedStmtOfUpsertSetting.acquire()
    if (key == null) {
      _stmt.bindNull(1)
    } else {
      _stmt.bindString(1, key)
    }
    if (value == null) {
      _stmt.bindNull(2)
    } else {
      _stmt.bindString(2, value)
    }
    if (type == null) {
      _stmt.bindNull(3)
    } else {
      _stmt.bindString(3, type)
    }
    // timestamp is the first constructor argument but goes to the last placeholder, 4, after key,
    // value and type.
    _stmt.bindLong(4, timestamp)
    dao.__db.beginTransaction()
    try {
      val _result: Int = _stmt.executeUpdateDelete()
      dao.__db.setTransactionSuccessful()
      return _result
    } finally {
      dao.__db.endTransaction()
      dao.__preparedStmtOfUpsertSetting.release(_stmt)
    }
  }
}
