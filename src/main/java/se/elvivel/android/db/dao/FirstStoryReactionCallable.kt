/*
 * Loads at most one story, together with its reaction list, from a prepared query run as a
 * Callable. call() first walks every row to gather story_id values as keys of a map of empty
 * lists, rewinds, and hands that map to dao.fillReactionsByStory. It then maps only the first row
 * into a StoryEntity and pairs it with the list the map holds for that row's story_id. The cursor
 * is closed on every exit from call(), while the query is released only in finalize().
 */
package se.elvivel.android.db.dao

import androidx.collection.ArrayMap
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import org.joda.time.DateTime
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.StoryEntity
import se.elvivel.android.db.entity.join.StoryReactionDbJoin
import se.elvivel.android.ui.stories.create.StoryPrivacy

/**
 * @param dao DAO that owns the database and the relation loaders
 */
class FirstStoryReactionCallable(
    val dao: MainDao_Impl,
    val query: RoomSQLiteQuery
) : Callable<Any?> {
    /**
     * Returns null when the query yields no rows. Otherwise it returns a StoryReactionDbJoin built
     * from row 0 alone, even if later rows exist. It throws IllegalStateException if that row's
     * created_at or active_till does not map to a DateTime.
     */
    override fun call(): StoryReactionDbJoin? {
        val _db = dao.__db
        val _cursor = DBUtil.query(_db, query, true)
        try {
            val _cursorIndexOfId = CursorUtil.b(_cursor, "story_id")
            val _cursorIndexOfAuthorId = CursorUtil.b(_cursor, "author_id")
            val _cursorIndexOfContentType = CursorUtil.b(_cursor, "content_type")
            val _cursorIndexOfContentUrl = CursorUtil.b(_cursor, "content_url")
            val _cursorIndexOfPreviewUrl = CursorUtil.b(_cursor, "preview_url")
            val _cursorIndexOfMyReactions = CursorUtil.b(_cursor, "my_reactions")
            val _cursorIndexOfPrivacy = CursorUtil.b(_cursor, "privacy")
            val _cursorIndexOfCreatedAt = CursorUtil.b(_cursor, "created_at")
            val _cursorIndexOfActiveTill = CursorUtil.b(_cursor, "active_till")
            val _cursorIndexOfViewedAt = CursorUtil.b(_cursor, "viewed_at")
            val _cursorIndexOfViewsCount = CursorUtil.b(_cursor, "views_count")
            val _cursorIndexOfDisplayInFeed = CursorUtil.b(_cursor, "display_in_feed")
            // The map is keyed by story_id, with one list per distinct key, so rows with story ids
            // "a", "a", "b" give two entries.
            val _collectionStoryReaction: ArrayMap<String, ArrayList<StoryReactionDbJoin>> =
                ArrayMap()
            while (_cursor.moveToNext()) {
                val _tmpKey = _cursor.getString(_cursorIndexOfId)
                if (_collectionStoryReaction.getOrDefault(_tmpKey, null) == null) {
                    _collectionStoryReaction.put(_tmpKey, ArrayList<StoryReactionDbJoin>())
                }
            }
            // Puts the cursor back before row 0 after the key pass has left it past the last row.
            _cursor.moveToPosition(-1)
            // Every key must be in the map before this call. The lists read back below are
            // whatever the map holds for each key once the call returns.
            dao.fillReactionsByStory(_collectionStoryReaction)
            val _result: StoryReactionDbJoin?
            if (_cursor.moveToFirst()) {
                val _tmpStory: StoryEntity
                val _tmpId: String?
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId)
                }
                val _tmpAuthorId: String?
                if (_cursor.isNull(_cursorIndexOfAuthorId)) {
                    _tmpAuthorId = null
                } else {
                    _tmpAuthorId = _cursor.getString(_cursorIndexOfAuthorId)
                }
                val _tmpContentType: String?
                if (_cursor.isNull(_cursorIndexOfContentType)) {
                    _tmpContentType = null
                } else {
                    _tmpContentType = _cursor.getString(_cursorIndexOfContentType)
                }
                val _tmpContentUrl: String?
                if (_cursor.isNull(_cursorIndexOfContentUrl)) {
                    _tmpContentUrl = null
                } else {
                    _tmpContentUrl = _cursor.getString(_cursorIndexOfContentUrl)
                }
                val _tmpPreviewUrl: String?
                if (_cursor.isNull(_cursorIndexOfPreviewUrl)) {
                    _tmpPreviewUrl = null
                } else {
                    _tmpPreviewUrl = _cursor.getString(_cursorIndexOfPreviewUrl)
                }
                val _tmpMyReactions: String?
                if (_cursor.isNull(_cursorIndexOfMyReactions)) {
                    _tmpMyReactions = null
                } else {
                    _tmpMyReactions = _cursor.getString(_cursorIndexOfMyReactions)
                }
                val _tmpPrivacy: StoryPrivacy
                // Privacy is read with no null check and passed straight to
                // MainDao_Impl.stringToStoryPrivacy.
                _tmpPrivacy = MainDao_Impl.stringToStoryPrivacy(_cursor.getString(_cursorIndexOfPrivacy))
                val _tmpCreatedAt: DateTime
                val _tmp: Long?
                if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                    _tmp = null
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfCreatedAt)
                }
                // A null created_at column reaches DateTimeConverter.fromMillis as a null Long.
                // Whenever the DateTime it returns is null, the check below throws
                // IllegalStateException, so created_at must map to a date.
                val _tmp_1: DateTime? = DateTimeConverter.fromMillis(_tmp)
                if (_tmp_1 == null) {
                    throw IllegalStateException("Expected non-null org.joda.time.DateTime, but it was null.")
                } else {
                    _tmpCreatedAt = _tmp_1
                }
                val _tmpActiveTill: DateTime
                val _tmp_2: Long?
                if (_cursor.isNull(_cursorIndexOfActiveTill)) {
                    _tmp_2 = null
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfActiveTill)
                }
                // active_till follows the same required rule as created_at.
                val _tmp_3: DateTime? = DateTimeConverter.fromMillis(_tmp_2)
                if (_tmp_3 == null) {
                    throw IllegalStateException("Expected non-null org.joda.time.DateTime, but it was null.")
                } else {
                    _tmpActiveTill = _tmp_3
                }
                val _tmpViewedAt: DateTime?
                val _tmp_4: Long?
                if (_cursor.isNull(_cursorIndexOfViewedAt)) {
                    _tmp_4 = null
                } else {
                    _tmp_4 = _cursor.getLong(_cursorIndexOfViewedAt)
                }
                // viewed_at is optional: whatever fromMillis returns, null included, goes into the
                // entity.
                _tmpViewedAt = DateTimeConverter.fromMillis(_tmp_4)
                val _tmpViewsCount: Long?
                if (_cursor.isNull(_cursorIndexOfViewsCount)) {
                    _tmpViewsCount = null
                } else {
                    _tmpViewsCount = _cursor.getLong(_cursorIndexOfViewsCount)
                }
                val _tmpDisplayInFeedInt: Int
                _tmpDisplayInFeedInt = _cursor.getInt(_cursorIndexOfDisplayInFeed)
                val _tmpDisplayInFeed: Boolean
                // Any nonzero stored value counts as true, so 1 or 2 give true and 0 gives false.
                _tmpDisplayInFeed = _tmpDisplayInFeedInt != 0
                _tmpStory = StoryEntity(_tmpId,_tmpAuthorId,_tmpContentType,_tmpContentUrl,_tmpPreviewUrl,_tmpMyReactions,_tmpPrivacy,_tmpCreatedAt,_tmpActiveTill,_tmpViewedAt,_tmpViewsCount,_tmpDisplayInFeed)
                // The key is read again from the same story_id column used in the first pass, so
                // it matches the map entry made for this row.
                val _tmpKey_1: String?
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpKey_1 = null
                } else {
                    _tmpKey_1 = _cursor.getString(_cursorIndexOfId)
                }
                val _collectionMyReactions: ArrayList<StoryReactionDbJoin>?
                if (_collectionStoryReaction.getOrDefault(_tmpKey_1,null) == null) {
                    _collectionMyReactions = ArrayList<StoryReactionDbJoin>()
                } else {
                    _collectionMyReactions = _collectionStoryReaction.get(_tmpKey_1)!!
                }
                _result = StoryReactionDbJoin(_tmpStory,_collectionMyReactions)
            } else {
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
        }
    }

    /**
     * The query is released only when this object is finalized, not at the end of call(), so it
     * stays bound for every call made on this instance.
     */
    protected fun finalize() {
        query.release()
    }
}
