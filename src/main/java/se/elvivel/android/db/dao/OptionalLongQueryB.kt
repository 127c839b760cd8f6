/*
 * Wraps a Room query as a Callable that returns the first column of the first row as a Long, or
 * null when there is no row or the value is SQL NULL.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import java.util.concurrent.Callable

internal class OptionalLongQueryB(daoImpl: MainDao_Impl, query: RoomSQLiteQuery) :
        Callable<Long?> {
        private val daoImpl: MainDao_Impl
        private val query: RoomSQLiteQuery
        init {
            this.daoImpl = daoImpl
            this.query = query
        }

        @Throws(java.lang.Exception::class)
        override fun call(): Long? {
          val __cursor = DBUtil.query(daoImpl.__db, query, false)
          try {
            val _result: Long?
            if (__cursor.moveToFirst()) {
              // isNull is checked first so that a NULL comes back as null rather than relying on
              // how getLong handles NULL.
              val _tmp: Long?
              if (__cursor.isNull(0)) {
                _tmp = null
              } else {
                _tmp = __cursor.getLong(0)
              }
              _result = _tmp
            } else {
              _result = null
            }
            return _result
          } finally {
            __cursor.close()
            query.release()
          }
        }
    }
