/*
 * Reads a query that joins member columns with story columns and groups the rows into a map from
 * each member to that member's stories. call() first walks all rows to gather story_id values as
 * keys of a map of empty lists, rewinds, and passes that map to dao.fillStoriesByAuthor. A second
 * walk builds a MemberEntity for each row and reuses or creates its story list. Unless every story
 * column in the row is null, it appends a StoryDbJoin made of the row's StoryEntity and the list
 * the key map holds for that story_id. The cursor is closed when call() ends, and the query is
 * released only in finalize().
 */
package se.elvivel.android.db.dao

import androidx.collection.ArrayMap
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import org.joda.time.DateTime
import se.elvivel.android.db.converter.DateTimeConverter
import se.elvivel.android.db.entity.MemberEntity
import se.elvivel.android.db.entity.StoryEntity
import se.elvivel.android.db.entity.join.StoryDbJoin
import se.elvivel.android.ui.stories.create.StoryPrivacy

/**
 * @param dao DAO that owns the database and the relation loaders
 */
class MembersWithStoriesCallable(
    val dao: MainDao_Impl,
    val query: RoomSQLiteQuery
) : Callable<Any?> {
    /**
     * The value returned is a LinkedHashMap<MemberEntity, MutableList<StoryDbJoin>> typed as Any?.
     * With no rows it is an empty map, never null. An IllegalStateException escapes if a row
     * carrying story data has a created_at or active_till that does not map to a DateTime.
     */
    override fun call(): Any? {
        val _db = dao.__db
        val _cursor = DBUtil.query(_db, query, true)
        try {
            val _cursorIndexOfId = CursorUtil.b(_cursor, "id")
            val _cursorIndexOfName = CursorUtil.b(_cursor, "member_name")
            val _cursorIndexOfMsisdn = CursorUtil.b(_cursor, "msisdn")
            val _cursorIndexOfMaskedMsisdn = CursorUtil.b(_cursor, "masked_msisdn")
            val _cursorIndexOfAvatar = CursorUtil.b(_cursor, "avatar")
            val _cursorIndexOfAvatarThumbnail = CursorUtil.b(_cursor, "avatar_thumbnail")
            // story_id is held in _cursorIndexOfId_1, which is kept apart from the member id index
            // above. The remaining indices up to display_in_feed are the story columns.
            val _cursorIndexOfId_1 = CursorUtil.b(_cursor, "story_id")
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
            // There is one entry per distinct story_id, so rows with story ids "s1", "s1", "s2"
            // give two keys.
            val _collectionStory: ArrayMap<String, ArrayList<StoryDbJoin>> = ArrayMap()
            while (_cursor.moveToNext()) {
                val _tmpKey = _cursor.getString(_cursorIndexOfId_1)
                if (_collectionStory.getOrDefault(_tmpKey, null) == null) {
                    _collectionStory.put(_tmpKey, ArrayList<StoryDbJoin>())
                }
            }
            // Puts the cursor back before row 0 so the grouping loop below starts from the first
            // row again. Without it, moveToNext would find no rows left and the result would be
            // empty.
            _cursor.moveToPosition(-1)
            // Every key must be in the map before this call. The lists read back below are
            // whatever the map holds once the call returns.
            dao.fillStoriesByAuthor(_collectionStory)
            // Insertion order keeps members in the order of the row where each first appears.
            val _result: LinkedHashMap<MemberEntity, MutableList<StoryDbJoin>> = LinkedHashMap()
            while (_cursor.moveToNext()) {
                val _tmpKey_1: MemberEntity
                val _tmpId: String?
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId)
                }
                val _tmpName: String?
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName)
                }
                val _tmpMsisdn: Long?
                if (_cursor.isNull(_cursorIndexOfMsisdn)) {
                    _tmpMsisdn = null
                } else {
                    // msisdn is read as a Long, not a String.
                    _tmpMsisdn = _cursor.getLong(_cursorIndexOfMsisdn)
                }
                val _tmpMaskedMsisdn: String?
                if (_cursor.isNull(_cursorIndexOfMaskedMsisdn)) {
                    _tmpMaskedMsisdn = null
                } else {
                    _tmpMaskedMsisdn = _cursor.getString(_cursorIndexOfMaskedMsisdn)
                }
                val _tmpAvatar: String?
                if (_cursor.isNull(_cursorIndexOfAvatar)) {
                    _tmpAvatar = null
                } else {
                    _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar)
                }
                val _tmpAvatarThumbnail: String?
                if (_cursor.isNull(_cursorIndexOfAvatarThumbnail)) {
                    _tmpAvatarThumbnail = null
                } else {
                    _tmpAvatarThumbnail = _cursor.getString(_cursorIndexOfAvatarThumbnail)
                }
                // Rows are grouped by this entity, so two rows share one list only when their
                // MemberEntity objects are equal under MemberEntity's equals and hashCode.
                _tmpKey_1 = MemberEntity(_tmpId,_tmpName,_tmpMsisdn,_tmpMaskedMsisdn,_tmpAvatar,_tmpAvatarThumbnail)
                // For example, rows (m1, s1), (m1, s2) and (m2, no story) give m1 -> [s1, s2] and
                // m2 -> [].
                val _memberStories: MutableList<StoryDbJoin>?
                if (_result.containsKey(_tmpKey_1)) {
                    _memberStories = _result.get(_tmpKey_1)!!
                } else {
                    _memberStories = ArrayList<StoryDbJoin>()
                    _result.put(_tmpKey_1, _memberStories)
                }
                // When all twelve story columns are null, the row carries no story. The member
                // keeps its entry, possibly with an empty list, and nothing is appended. A single
                // non-null story column is enough to build a story.
                if (!(_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfAuthorId) && _cursor.isNull(_cursorIndexOfContentType) && _cursor.isNull(_cursorIndexOfContentUrl) && _cursor.isNull(_cursorIndexOfPreviewUrl) && _cursor.isNull(_cursorIndexOfMyReactions) && _cursor.isNull(_cursorIndexOfPrivacy) && _cursor.isNull(_cursorIndexOfCreatedAt) && _cursor.isNull(_cursorIndexOfActiveTill) && _cursor.isNull(_cursorIndexOfViewedAt) && _cursor.isNull(_cursorIndexOfViewsCount) && _cursor.isNull(_cursorIndexOfDisplayInFeed))) {
                    val _tmpId_1: StoryEntity
                    val _tmpId_2: String?
                    if (_cursor.isNull(_cursorIndexOfId_1)) {
                        _tmpId_2 = null
                    } else {
                        _tmpId_2 = _cursor.getString(_cursorIndexOfId_1)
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
                    // Privacy goes to MainDao_Impl.stringToStoryPrivacy with no null check of its
                    // own.
                    _tmpPrivacy = MainDao_Impl.stringToStoryPrivacy(_cursor.getString(_cursorIndexOfPrivacy))
                    val _tmpCreatedAt: DateTime
                    val _tmp: Long?
                    if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                        _tmp = null
                    } else {
                        _tmp = _cursor.getLong(_cursorIndexOfCreatedAt)
                    }
                    // created_at must yield a DateTime. If DateTimeConverter.fromMillis returns
                    // null for this row, the check below throws and the whole call fails.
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
                    // active_till has the same required rule as created_at.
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
                    // viewed_at is optional and is stored as whatever fromMillis returns, null
                    // included.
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
                    // Nonzero means true, so 1 or 5 give true and 0 gives false.
                    _tmpDisplayInFeed = _tmpDisplayInFeedInt != 0
                    _tmpId_1 = StoryEntity(_tmpId_2,_tmpAuthorId,_tmpContentType,_tmpContentUrl,_tmpPreviewUrl,_tmpMyReactions,_tmpPrivacy,_tmpCreatedAt,_tmpActiveTill,_tmpViewedAt,_tmpViewsCount,_tmpDisplayInFeed)
                    // The key is read from the same story_id column as in the first pass, so it
                    // finds the entry made for this row.
                    val _tmpKey_2: String?
                    if (_cursor.isNull(_cursorIndexOfId_1)) {
                        _tmpKey_2 = null
                    } else {
                        _tmpKey_2 = _cursor.getString(_cursorIndexOfId_1)
                    }
                    // A missing or null entry yields a fresh empty list, which is not stored back
                    // into the map.
                    val _collectionStory_1: ArrayList<StoryDbJoin>?
                    if (_collectionStory.getOrDefault(_tmpKey_2,null) == null) {
                        _collectionStory_1 = ArrayList<StoryDbJoin>()
                    } else {
                        _collectionStory_1 = _collectionStory.getOrDefault(_tmpKey_2,null)!!
                    }
                    // A story is added once for each row it occupies, so a story repeated across
                    // rows for one member appears that many times in the list.
                    _memberStories.add(StoryDbJoin(_tmpId_1,_collectionStory_1))
                }
            }
            return _result
        } finally {
            _cursor.close()
        }
    }

    /**
     * The query is released only when this object is finalized, not at the end of call().
     */
    protected fun finalize() {
        query.release()
    }
}
