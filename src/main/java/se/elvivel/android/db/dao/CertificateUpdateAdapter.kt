/*
 * Overwrites an existing certificate row with the values of a CertificateEntity. The entity's
 * values are bound in the same order the insert adapter uses, to placeholders 1 to 9. Its
 * certificateId is then bound again to placeholder 10, which the WHERE clause matches. Room runs
 * the statement once per entity, and every column of the matched row is rewritten, not only the
 * ones that changed.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.CertificateEntity

/**
 * mainDao supplies the dateTimeConverter that turns the creation timestamp into a Long.
 */
class CertificateUpdateAdapter(
    val mainDao: MainDao_Impl,
    database: RoomDatabase
) : EntityDeletionOrUpdateAdapter<CertificateEntity>(database) {

    /**
     * There are ten placeholders: nine for SET and one for WHERE. Both certificate_id values come
     * from the same property, so this statement rewrites the key to its current value and cannot
     * move a row to a new id.
     */
    override fun createQuery(): String {
        return "UPDATE `certificate` SET `certificate_id` = ?,`competition_id` = ?,`competition_name` = ?,`competition_stage` = ?,`competition_total_stages` = ?,`type` = ?,`file_url` = ?,`file_size` = ?,`date` = ? WHERE `certificate_id` = ?"
    }

    override fun bind(
        statement: SupportSQLiteStatement,
        entity: CertificateEntity
    ) {
        if (entity.certificateId == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, entity.certificateId)
        }
        if (entity.competitionId == null) {
            statement.bindNull(2)
        } else {
            statement.bindString(2, entity.competitionId)
        }
        if (entity.competitionName == null) {
            statement.bindNull(3)
        } else {
            statement.bindString(3, entity.competitionName)
        }
        statement.bindLong(4, entity.competitionStage.toLong())
        statement.bindLong(5, entity.competitionStagesTotal.toLong())
        if (entity.type == null) {
            statement.bindNull(6)
        } else {
            statement.bindString(6, entity.type)
        }
        if (entity.certificateFileUrl == null) {
            statement.bindNull(7)
        } else {
            statement.bindString(7, entity.certificateFileUrl)
        }
        statement.bindLong(8, entity.certificateFileSize)
        // A converter result of null clears the stored date instead of keeping the old value.
        val dateTime =
            mainDao.dateTimeConverter.toMillis(entity.certificateCreatedAtTimestamp)
        if (dateTime == null) {
            statement.bindNull(9)
        } else {
            statement.bindLong(9, dateTime)
        }
        // Key for the WHERE clause
        if (entity.certificateId == null) {
            // Comparing a column with NULL is never true in SQL. So an entity with a null
            // certificateId updates no row, and no error is raised.
            statement.bindNull(10)
        } else {
            statement.bindString(10, entity.certificateId)
        }
    }
}
