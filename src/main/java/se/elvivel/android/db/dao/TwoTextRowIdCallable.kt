/*
 * Binds two nullable texts and a row id into deleteMessageStatement2, runs it in a transaction and
 * returns the affected-row count.
 */
package se.elvivel.android.db.dao

import java.util.concurrent.Callable

class TwoTextRowIdCallable(
    private val mainDao: MainDao_Impl,
    private val _text1: String?,
    private val _text2: String?,
    private val _rowId: Long
) : Callable<Int?> {

  override fun call(): Int? {
    val acquire = mainDao.deleteMessageStatement2.acquire()
    // index advances after each bind: text1 at 1, text2 at 2 and the row id at 3, and a null text
    // binds NULL without shifting later positions.
    var index = 1
    if (_text1 == null) acquire.bindNull(index) else acquire.bindString(index, _text1)
    index++
    if (_text2 == null) acquire.bindNull(index) else acquire.bindString(index, _text2)
    index++
    acquire.bindLong(index, _rowId)
    mainDao.database.beginTransaction()
    try {
      val result: Int = acquire.executeUpdateDelete()
      mainDao.database.setTransactionSuccessful()
      return result
    } finally {
      mainDao.database.endTransaction()
      mainDao.deleteMessageStatement2.release(acquire)
    }
  }
}
