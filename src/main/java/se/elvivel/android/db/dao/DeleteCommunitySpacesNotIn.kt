/*
 * Removes community_space rows whose community_id is missing from the given list. The SQL is built
 * per call because the parameter count equals the list size.
 */
package se.elvivel.android.db.dao

import androidx.room.util.StringUtil
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

class DeleteCommunitySpacesNotIn(
    val dao: MainDao_Impl,
    val ids: List<String?>,
) : Callable<Unit> {
    override fun call() {
      val _stringBuilder: StringBuilder = StringBuilder()
      _stringBuilder.append("DELETE FROM community_space WHERE community_id NOT IN(")
      val _inputSize: Int = ids.size
      StringUtil.a(_inputSize, _stringBuilder)
      _stringBuilder.append(")")
      val _sql: String = _stringBuilder.toString()
      val _stmt: SupportSQLiteStatement = this@DeleteCommunitySpacesNotIn.dao.__db.compileStatement(_sql)
      var _argIndex: Int = 1
      for (_item: String? in ids) {
        if (_item == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindString(_argIndex, _item)
        }
        _argIndex++
      }
      // On success c, H, r and h run in this order. If H throws, r is skipped and h still runs
      // from the finally block.
      this@DeleteCommunitySpacesNotIn.dao.__db.c()
      try {
        _stmt.H()
        this@DeleteCommunitySpacesNotIn.dao.__db.r()
      } finally {
        this@DeleteCommunitySpacesNotIn.dao.__db.h()
      }
    }
  }
