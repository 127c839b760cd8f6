/*
 * Writes a ContactDbEntity into the contact table with INSERT OR REPLACE. Room calls bind once per
 * entity. Ten values are bound positionally, in the order of the column list in the SQL. Nullable
 * strings become NULL, and the Int and Long fields are stored as integers.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.ContactDbEntity

class ContactInsertionAdapter(database: RoomDatabase) : EntityInsertionAdapter<ContactDbEntity>(database) {
    /**
     * With OR REPLACE, a new row that clashes with a unique or primary key makes SQLite delete the
     * existing row and then insert this one. A repeated contact therefore overwrites rather than
     * fails.
     */
    override fun createQuery(): String = "INSERT OR REPLACE INTO `contact` (`contact_phone`,`contact_name`,`contact_is_supertext_user`,`contact_android_id`,`contact_country_iso`,`contact_phonebook_avatar`,`contact_label_type`,`contact_label`,`contact_user_id`,`blocked_status`) VALUES (?,?,?,?,?,?,?,?,?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: ContactDbEntity) {
        // Each value goes to the placeholder with the same position in the column list, so
        // reordering the columns requires reordering these calls.
        if (entity.userStId == null) {
            statement.bindNull(1)
        } else {
            // The property is read a second time after the null check. If it had become null in
            // between, the !! would throw a NullPointerException.
            statement.bindString(1, entity.userStId!!)
        }
        if (entity.displayName == null) {
            statement.bindNull(2)
        } else {
            statement.bindString(2, entity.displayName!!)
        }
        // type and flags are Ints widened to Long, and lastUpdated is bound as it stands.
        statement.bindLong(3, entity.type.toLong())
        statement.bindLong(4, entity.lastUpdated)
        if (entity.phoneNumber == null) {
            statement.bindNull(5)
        } else {
            statement.bindString(5, entity.phoneNumber!!)
        }
        if (entity.email == null) {
            statement.bindNull(6)
        } else {
            statement.bindString(6, entity.email!!)
        }
        statement.bindLong(7, entity.flags.toLong())
        if (entity.avatarUrl == null) {
            statement.bindNull(8)
        } else {
            statement.bindString(8, entity.avatarUrl!!)
        }
        if (entity.avatarThumbnailUrl == null) {
            statement.bindNull(9)
        } else {
            statement.bindString(9, entity.avatarThumbnailUrl!!)
        }
        if (entity.description == null) {
            statement.bindNull(10)
        } else {
            statement.bindString(10, entity.description!!)
        }
    }
}
