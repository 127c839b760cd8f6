// Stand-in for androidx.room:room-paging, which no registry here serves: the paging source this app's DAO code
// extends. It pages the query with LIMIT/OFFSET and invalidates itself when one of the observed tables changes.
package androidx.room.paging

import android.database.Cursor
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery

abstract class LimitOffsetPagingSource<Value : Any>(
    private val sourceQuery: RoomSQLiteQuery,
    private val db: RoomDatabase,
    vararg tables: String,
) : PagingSource<Int, Value>() {
    private val observer = object : InvalidationTracker.Observer(tables) {
        override fun onInvalidated(tables: Set<String>) = invalidate()
    }

    init {
        db.invalidationTracker.addWeakObserver(observer)
    }

    protected abstract fun convertRows(cursor: Cursor): List<Value>

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Value> {
        val offset = params.key ?: 0
        val query = RoomSQLiteQuery.acquire(
            "SELECT * FROM ( ${sourceQuery.sql} ) LIMIT ${params.loadSize} OFFSET $offset",
            sourceQuery.argCount,
        )
        query.copyArgumentsFrom(sourceQuery)
        val rows = try {
            db.query(query).use { convertRows(it) }
        } finally {
            query.release()
        }
        // Unlike Room's paging source, which counts the query's rows first, this page sets no
        // itemsBefore or itemsAfter, so placeholders and jumping are not available.
        return LoadResult.Page(
            data = rows,
            prevKey = if (offset == 0) null else maxOf(0, offset - params.loadSize),
            nextKey = if (rows.size < params.loadSize) null else offset + rows.size,
        )
    }

    override fun getRefreshKey(state: PagingState<Int, Value>): Int? =
        state.anchorPosition?.let { maxOf(0, it - state.config.initialLoadSize / 2) }
}
