/*
 * Deletes the message rows of one channel whose message_stid is absent from a given id list. The
 * SQL is built at call time because the IN list length follows the list size.
 */
package se.elvivel.android.db.dao

import androidx.room.util.StringUtil
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

class CompetitionsByChannelCallable(
    val dao: MainDao_Impl,
    val ids: List<String?>,
    val channelStId: String?,
) : Callable<Unit> {
    override fun call() {
      val _stringBuilder: StringBuilder = StringBuilder()
      _stringBuilder.append("DELETE FROM message WHERE message_stid NOT IN(")
      val _inputSize: Int = ids.size
      // The loop below binds the ids to parameters 1 through the list size, so this call must
      // leave that many parameters inside the parentheses.
      StringUtil.a(_inputSize, _stringBuilder)
      _stringBuilder.append(") AND message_channel_st_id == ")
      _stringBuilder.append("?")
      val _sql: String = _stringBuilder.toString()
      val _stmt: SupportSQLiteStatement = this@CompetitionsByChannelCallable.dao.__db.compileStatement(_sql)
      var _argIndex: Int = 1
      for (_item: String? in ids) {
        if (_item == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindString(_argIndex, _item)
        }
        _argIndex++
      }
      // With three ids the channel id fills parameter 4. A null channel id compares as NULL, so no
      // row matches and nothing is deleted.
      _argIndex = _inputSize + 1
      val _tmpChannelStId: String? = channelStId
      if (_tmpChannelStId == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindString(_argIndex, _tmpChannelStId)
      }
      this@CompetitionsByChannelCallable.dao.__db.c()
      try {
        _stmt.H()
        this@CompetitionsByChannelCallable.dao.__db.r()
      } finally {
        this@CompetitionsByChannelCallable.dao.__db.h()
      }
    }
  }
