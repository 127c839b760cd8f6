/*
 * Turns every row of the cursor that DBUtil.c returns for the held query into a ContactDbEntity
 * and returns them as a list in cursor order. call() reads columns through Ints worked out by name
 * before the row loop. Its finally block closes the cursor and then releases the query, so the
 * query is released as soon as the first call() ends, whether it returns or throws.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.ContactDbEntity

internal class AllContactsCallable(
  private val dao: MainDao_Impl,
  private val query: RoomSQLiteQuery
) : Callable<List<ContactDbEntity>> {
  override fun call(): List<ContactDbEntity> {
    val _cursor: Cursor = DBUtil.c(dao.database, query, false)
    try {
      // Each Int here comes from CursorUtil.b with this cursor and a column name, computed once
      // before the row loop, and every row below reads through these same values.
      val _cursorIndexOfContactPhone: Int = CursorUtil.b(_cursor, "contact_phone")
      val _cursorIndexOfContactName: Int = CursorUtil.b(_cursor, "contact_name")
      val _cursorIndexOfContactIsSupertextUser: Int = CursorUtil.b(_cursor,
          "contact_is_supertext_user")
      val _cursorIndexOfContactAndroidId: Int = CursorUtil.b(_cursor, "contact_android_id")
      val _cursorIndexOfContactCountryIso: Int = CursorUtil.b(_cursor, "contact_country_iso")
      val _cursorIndexOfContactPhonebookAvatar: Int = CursorUtil.b(_cursor,
          "contact_phonebook_avatar")
      val _cursorIndexOfContactLabelType: Int = CursorUtil.b(_cursor, "contact_label_type")
      val _cursorIndexOfContactLabel: Int = CursorUtil.b(_cursor, "contact_label")
      val _cursorIndexOfContactUserId: Int = CursorUtil.b(_cursor, "contact_user_id")
      val _cursorIndexOfBlockedStatus: Int = CursorUtil.b(_cursor, "blocked_status")
      // The capacity is the row count, so the list does not have to grow while rows are added; an
      // empty cursor gives an empty list, never null.
      val _result: ArrayList<ContactDbEntity> = ArrayList<ContactDbEntity>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: ContactDbEntity = ContactDbEntity()
        // Phone goes through a nullable temp but is then forced with !!, so a row whose
        // contact_phone is NULL throws NullPointerException; the finally block still closes the
        // cursor and releases the query.
        val _tmpPhone: String?
        if (_cursor.isNull(_cursorIndexOfContactPhone)) {
          _tmpPhone = null
        } else {
          _tmpPhone = _cursor.getString(_cursorIndexOfContactPhone)
        }
        _item.phone = _tmpPhone!!
        val _tmpName: String?
        if (_cursor.isNull(_cursorIndexOfContactName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfContactName)
        }
        _item.name = _tmpName
        // isSupertextUser, androidId and labelType are read with getInt or getLong and no isNull
        // test, so unlike the String columns they never come out null.
        val _tmpIsSupertextUser: Int
        _tmpIsSupertextUser = _cursor.getInt(_cursorIndexOfContactIsSupertextUser)
        _item.isSupertextUser = _tmpIsSupertextUser
        val _tmpAndroidId: Long
        _tmpAndroidId = _cursor.getLong(_cursorIndexOfContactAndroidId)
        _item.androidId = _tmpAndroidId
        val _tmpCountryIso: String?
        if (_cursor.isNull(_cursorIndexOfContactCountryIso)) {
          _tmpCountryIso = null
        } else {
          _tmpCountryIso = _cursor.getString(_cursorIndexOfContactCountryIso)
        }
        _item.countryIso = _tmpCountryIso
        val _tmpPhonebookAvatar: String?
        if (_cursor.isNull(_cursorIndexOfContactPhonebookAvatar)) {
          _tmpPhonebookAvatar = null
        } else {
          _tmpPhonebookAvatar = _cursor.getString(_cursorIndexOfContactPhonebookAvatar)
        }
        _item.phonebookAvatar = _tmpPhonebookAvatar
        val _tmpLabelType: Int
        _tmpLabelType = _cursor.getInt(_cursorIndexOfContactLabelType)
        _item.labelType = _tmpLabelType
        val _tmpLabel: String?
        if (_cursor.isNull(_cursorIndexOfContactLabel)) {
          _tmpLabel = null
        } else {
          _tmpLabel = _cursor.getString(_cursorIndexOfContactLabel)
        }
        _item.label = _tmpLabel
        val _tmpUserId: String?
        if (_cursor.isNull(_cursorIndexOfContactUserId)) {
          _tmpUserId = null
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfContactUserId)
        }
        _item.userId = _tmpUserId
        val _tmpBlockedStatus: String?
        if (_cursor.isNull(_cursorIndexOfBlockedStatus)) {
          _tmpBlockedStatus = null
        } else {
          _tmpBlockedStatus = _cursor.getString(_cursorIndexOfBlockedStatus)
        }
        // blockedStatus is also forced with !!, so a NULL blocked_status throws the same way a
        // NULL phone does.
        _item.blockedStatus = _tmpBlockedStatus!!
        _result.add(_item)
      }
      return _result
    } finally {
      // This runs on return and on throw, and the cursor is closed before the query is released.
      _cursor.close()
      query.release()
    }
  }
}
