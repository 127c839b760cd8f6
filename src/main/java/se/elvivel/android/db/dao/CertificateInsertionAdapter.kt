/*
 * Writes one CertificateEntity into the certificate table through a plain INSERT. Room takes the
 * SQL from createQuery and then calls bind for each entity before running the statement. The bind
 * indexes must therefore follow the column order in the SQL. Text fields that are absent become
 * SQL NULL, the two stage counts are widened to Long, and the creation time is converted to
 * milliseconds by the DAO's dateTimeConverter.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.CertificateEntity

/**
 * mainDao is held only so bind can reach its dateTimeConverter.
 */
class CertificateInsertionAdapter(
    val mainDao: MainDao_Impl,
    database: RoomDatabase
) : EntityInsertionAdapter<CertificateEntity>(database) {

    /**
     * The statement has no conflict clause, so SQLite's default ABORT applies. A row that breaks a
     * uniqueness constraint makes the insert fail instead of replacing the existing row.
     */
    override fun createQuery(): String {
        return "INSERT INTO `certificate` (`certificate_id`,`competition_id`,`competition_name`,`competition_stage`,`competition_total_stages`,`type`,`file_url`,`file_size`,`date`) VALUES (?,?,?,?,?,?,?,?,?)"
    }

    override fun bind(
        statement: SupportSQLiteStatement,
        entity: CertificateEntity
    ) {
        // Placeholder indexes are 1-based and follow the column list: 1 is certificate_id and 9 is
        // date.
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
        // If the converter returns null, the date column is stored as NULL, so code that reads
        // this table must accept a certificate with no date.
        val dateTime =
            mainDao.dateTimeConverter.toMillis(entity.certificateCreatedAtTimestamp)
        if (dateTime == null) {
            statement.bindNull(9)
        } else {
            statement.bindLong(9, dateTime)
        }
    }


}
