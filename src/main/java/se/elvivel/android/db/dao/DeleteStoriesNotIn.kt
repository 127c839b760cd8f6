/*
 * Deletes story_entity rows whose story_id is not in the given list and whose author_id differs
 * from the given author. That author's stories are therefore kept.
 */
package se.elvivel.android.db.dao

import androidx.room.util.StringUtil
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

class DeleteStoriesNotIn(
    val dao: MainDao_Impl,
    val ids: List<String?>,
    val authorId: String?,
) : Callable<Unit> {
    override fun call() {
      val _stringBuilder: StringBuilder = StringBuilder()
      _stringBuilder.append("DELETE FROM story_entity WHERE story_id NOT IN(")
      val _inputSize: Int = ids.size
      StringUtil.a(_inputSize, _stringBuilder)
      _stringBuilder.append(") AND author_id != ")
      _stringBuilder.append("?")
      val _sql: String = _stringBuilder.toString()
      val _stmt: SupportSQLiteStatement = this@DeleteStoriesNotIn.dao.__db.compileStatement(_sql)
      var _argIndex: Int = 1
      for (_item: String? in ids) {
        if (_item == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindString(_argIndex, _item)
        }
        _argIndex++
      }
      // With two ids the author id goes into parameter 3. A null author makes author_id != NULL
      // evaluate to NULL, so no row is deleted. Rows whose own author_id is NULL are never deleted
      // either.
      _argIndex = _inputSize + 1
      val _tmpAuthorId: String? = authorId
      if (_tmpAuthorId == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindString(_argIndex, _tmpAuthorId)
      }
      // h sits in finally, so it runs even when H throws, while r runs only after H succeeds.
      this@DeleteStoriesNotIn.dao.__db.c()
      try {
        _stmt.H()
        this@DeleteStoriesNotIn.dao.__db.r()
      } finally {
        this@DeleteStoriesNotIn.dao.__db.h()
      }
    }
  }
