/*
 * Deletes the channels of one community whose channel_id is not in the given list, so only the
 * listed channels survive in that community and other communities are untouched. The ids fill the
 * first ids.size placeholders, and the community id takes the one after them.
 */
package se.elvivel.android.db.dao

import androidx.room.RoomDatabase
import androidx.room.util.StringUtil
import java.util.concurrent.Callable

class DeleteChannelsInCommunityCallable(
    private val dao: MainDao_Impl,
    private val ids: ArrayList<String?>,
    private val communityId: String?,
) : Callable<Unit> {
    override fun call() {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM channel WHERE channel_id NOT IN(")
        val _inputSize: Int = ids.size
        // one placeholder per id
        StringUtil.a(_inputSize, _stringBuilder)
        _stringBuilder.append(") AND channel_community_id = ")
        _stringBuilder.append("?")
        val _sql: String = _stringBuilder.toString()
        val _db: RoomDatabase = dao.database
        val _stmt = _db.compileStatement(_sql)
        var _argIndex: Int = 1
        for (_item: String? in ids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        // The community placeholder follows the list, so with three ids it binds at index 4. The
        // loop already leaves _argIndex at this value, and this line keeps it correct for any
        // list.
        _argIndex = _inputSize + 1
        // A null community id compares as unknown against every row, so the statement then deletes
        // nothing.
        if (communityId == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindString(_argIndex, communityId)
        }
        // run the delete in a transaction
        _db.c()
        try {
            _stmt.H()
            _db.r()
        } finally {
            // In finally, so it runs whether or not H() or r() throws.
            _db.h()
        }
    }
}
