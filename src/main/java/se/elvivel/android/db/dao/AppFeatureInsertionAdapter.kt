/*
 * Writes app_feature rows with an upsert: Room compiles createQuery once, then for each entity
 * bind fills the name at position 1 and the value at position 2.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.AppFeatureDbEntity

class AppFeatureInsertionAdapter(__db: RoomDatabase) : EntityInsertionAdapter<AppFeatureDbEntity>(__db) {
    /**
     * OR REPLACE deletes any existing row that clashes on a unique or primary key and inserts the
     * new one, so repeated writes overwrite instead of throwing.
     */
    public override fun createQuery(): String =
            "INSERT OR REPLACE INTO `app_feature` (`app_feature_name`,`app_feature_value`) VALUES (?,?)"

    public override fun bind(statement: SupportSQLiteStatement, value: AppFeatureDbEntity) {
        val _tmpName: String? = value.name
        if (_tmpName == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, _tmpName)
        }
        statement.bindLong(2, value.value.toLong())
    }
}
