/*
 * Removes every ai_persona row whose id is not in the given list. The IN clause is assembled at
 * call time so that it matches the list length.
 */
package se.elvivel.android.db.dao

import androidx.room.util.StringUtil
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

class DeleteAiPersonasNotIn(
    val dao: MainDao_Impl,
    val ids: List<String?>,
) : Callable<Unit> {
    override fun call() {
      val _stringBuilder: StringBuilder = StringBuilder()
      _stringBuilder.append("DELETE FROM ai_persona WHERE id NOT IN(")
      val _inputSize: Int = ids.size
      StringUtil.a(_inputSize, _stringBuilder)
      _stringBuilder.append(")")
      val _sql: String = _stringBuilder.toString()
      val _stmt: SupportSQLiteStatement = this@DeleteAiPersonasNotIn.dao.__db.compileStatement(_sql)
      var _argIndex: Int = 1
      for (_item: String? in ids) {
        // A null id is bound as SQL NULL. Under SQL rules a NULL inside a NOT IN list makes the
        // test never true, so the statement then deletes nothing.
        if (_item == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindString(_argIndex, _item)
        }
        _argIndex++
      }
      this@DeleteAiPersonasNotIn.dao.__db.c()
      try {
        _stmt.H()
        this@DeleteAiPersonasNotIn.dao.__db.r()
      } finally {
        this@DeleteAiPersonasNotIn.dao.__db.h()
      }
    }
  }
