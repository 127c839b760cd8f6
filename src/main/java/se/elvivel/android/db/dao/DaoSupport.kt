/*
 * Builds and runs parameterised Room queries: expand flattens Collection arguments into one
 * placeholder per element, bindAll binds the values by type, and list, one and exec run the text
 * and release what they acquire. io and tx wrap work in one transaction, and watch re-runs a block
 * whenever one of the listed tables changes. LimitOffsetSource pages a query through io and list.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.room.EntityInsertionAdapter
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.query as dbQuery
import androidx.sqlite.db.SupportSQLiteProgram
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/**
 * Small helpers the hand-written dao implementations share: queries take their values as `?`
 * parameters; a Collection argument stands for a whole `IN (?)` list.
 */
internal fun expand(sql: String, args: Array<out Any?>): Pair<String, List<Any?>> {
    // Consumes one argument per ? in order, and fewer arguments than placeholders throws
    // ArrayIndexOutOfBoundsException. Example: "id IN (?) AND x = ?" with listOf(1, 2) and 5 gives
    // "id IN (?,?) AND x = ?" and the values [1, 2, 5].
    val out = StringBuilder()
    val flat = ArrayList<Any?>()
    var i = 0
    for (ch in sql) {
        if (ch != '?') { out.append(ch); continue }
        val arg = args[i++]
        if (arg is Collection<*>) {
            // An empty collection becomes the literal NULL and adds no value, so both IN (NULL)
            // and NOT IN (NULL) match no row.
            if (arg.isEmpty()) out.append("NULL") else { out.append(List(arg.size) { "?" }.joinToString(",")); flat.addAll(arg) }
        } else { out.append('?'); flat.add(arg) }
    }
    return out.toString() to flat
}

internal fun SupportSQLiteProgram.bindAll(values: List<Any?>) {
    values.forEachIndexed { n, v ->
        val i = n + 1
        // Parameter indexes start at 1. Double and Float are matched before Number, because the
        // Number branch would truncate them through toLong. Booleans bind as 1 or 0.
        when (v) {
            null -> bindNull(i)
            is String -> bindString(i, v)
            is Boolean -> bindLong(i, if (v) 1 else 0)
            is Double -> bindDouble(i, v)
            is Float -> bindDouble(i, v.toDouble())
            is Number -> bindLong(i, v.toLong())
            else -> bindString(i, v.toString())
        }
    }
}

internal fun query(sql: String, vararg args: Any?): RoomSQLiteQuery {
    val (text, values) = expand(sql, args)
    // The pooled query must be released by whoever runs it, as list does in its finally block.
    return RoomSQLiteQuery.acquire(text, values.size).also { it.bindAll(values) }
}

internal fun <T> RoomDatabase.list(sql: String, args: Array<out Any?>, read: (Cursor) -> T): List<T> {
    val q = query(sql, *args)
    val c = dbQuery(this, q, false, null)
    try {
        val out = ArrayList<T>(c.count)
        while (c.moveToNext()) out.add(read(c))
        return out
    } finally {
        // This runs even when read throws, so a failing mapper leaks neither the cursor nor the
        // query.
        c.close()
        q.release()
    }
}

/**
 * Reads every matching row and keeps the first, so queries that can match many rows add LIMIT 1;
 * no rows gives null.
 */
internal fun <T> RoomDatabase.one(sql: String, args: Array<out Any?>, read: (Cursor) -> T): T? =
    list(sql, args, read).firstOrNull()

/**
 * Emits when collected and again after each invalidation of tables. The block runs outside a
 * transaction, so blocks that issue several queries wrap themselves in tx.
 */
internal fun <T> RoomDatabase.watch(tables: Array<String>, block: () -> T): Flow<T> =
    CoroutinesRoom.createFlow(this, false, tables, Callable { block() })

/**
 * Room only chooses the transaction dispatcher here; tx opens the transaction, so everything block
 * reads or writes commits or rolls back together.
 */
internal suspend fun <T> RoomDatabase.io(block: () -> T): T =
    CoroutinesRoom.execute(this, true, Callable { tx(block) })

internal fun <T> RoomDatabase.tx(block: () -> T): T {
    beginTransaction()
    try {
        // The transaction is marked successful only when block returns. If block throws,
        // endTransaction rolls back and the exception propagates; a nested tx joins the enclosing
        // transaction.
        return block().also { setTransactionSuccessful() }
    } finally {
        endTransaction()
    }
}

/** Runs an UPDATE/DELETE/INSERT given as SQL text, values as parameters; returns the rows changed. */
internal fun RoomDatabase.exec(sql: String, vararg args: Any?): Int {
    assertNotSuspendingTransaction()
    val (text, values) = expand(sql, args)
    return compileStatement(text).use { st ->
        st.bindAll(values)
        tx { st.executeUpdateDelete() }
    }
}

/** Runs a shared statement with its values bound in order. */
internal fun RoomDatabase.exec(statement: SharedSQLiteStatement, vararg args: Any?): Int {
    // release returns the shared statement for reuse even after a failure. Arguments bind in the
    // order given, with no Collection expansion.
    val st = statement.acquire()
    try {
        st.bindAll(args.toList())
        return tx { st.executeUpdateDelete() }
    } finally {
        statement.release(st)
    }
}

internal fun <T> RoomDatabase.insert(adapter: EntityInsertionAdapter<T>, items: Iterable<T>) = tx { adapter.insert(items) }

/**
 * Each getter finds its column by name and throws IllegalArgumentException when the cursor lacks
 * it; only the OrNull forms and stringOrEmpty test for SQL NULL.
 */
internal fun Cursor.stringOrNull(name: String): String? = getColumnIndexOrThrow(name).let { if (isNull(it)) null else getString(it) }
internal fun Cursor.stringOrEmpty(name: String): String = stringOrNull(name) ?: ""
internal fun Cursor.long(name: String): Long = getLong(getColumnIndexOrThrow(name))
internal fun Cursor.longOrNull(name: String): Long? = getColumnIndexOrThrow(name).let { if (isNull(it)) null else getLong(it) }
internal fun Cursor.int(name: String): Int = getInt(getColumnIndexOrThrow(name))
internal fun Cursor.boolean(name: String): Boolean = getInt(getColumnIndexOrThrow(name)) != 0
internal fun Cursor.double(name: String): Double = getDouble(getColumnIndexOrThrow(name))

/**
 * Pages a query with LIMIT/OFFSET and invalidates itself when one of [tables] changes, so the
 * pager builds a fresh source (room-paging is not on the class path).
 */
internal class LimitOffsetSource<T : Any>(
    private val db: RoomDatabase,
    tables: Array<String>,
    private val sql: String,
    private val args: Array<out Any?>,
    private val read: (Cursor) -> T,
) : PagingSource<Int, T>() {
    private val observer = object : InvalidationTracker.Observer(tables) {
        override fun onInvalidated(tables: Set<String>) = invalidate()
    }

    init {
        // The observer is registered weakly, and the observer field keeps it alive for as long as
        // this source lives.
        db.invalidationTracker.addWeakObserver(observer)
    }

    // Keys are row offsets. An anchor of 70 with initialLoadSize 60 refreshes from 40, and anchors
    // under 30 clamp to 0.
    override fun getRefreshKey(state: PagingState<Int, T>): Int? =
        state.anchorPosition?.let { maxOf(0, it - state.config.initialLoadSize / 2) }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        val key = params.key ?: 0
        val prepend = params is LoadParams.Prepend
        // A Prepend key is the first row already loaded, so the page reads the rows just before
        // it. Key 40 with loadSize 30 reads offset 10 and limit 30; key 20 reads offset 0 and
        // limit 20.
        val offset = if (prepend) maxOf(0, key - params.loadSize) else key
        val limit = if (prepend) minOf(key, params.loadSize) else params.loadSize
        val rows = db.io { db.list("$sql LIMIT ? OFFSET ?", arrayOf(*args, limit, offset), read) }
        val prev = if (offset == 0) null else offset
        // prevKey is this page's own offset, and offset 0 has none. A short page ends appending;
        // otherwise offset 40 with 30 rows gives next key 70.
        return LoadResult.Page(rows, prev, if (rows.size < limit) null else offset + rows.size)
    }
}
