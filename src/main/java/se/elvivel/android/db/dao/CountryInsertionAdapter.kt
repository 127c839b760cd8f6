/*
 * Writes CountryDbEntity objects into the country table through Room's insertion adapter.
 * createQuery supplies an INSERT OR REPLACE statement with sixteen positional parameters, and bind
 * copies one entity's fields into them. A row that collides with an existing unique key replaces
 * the stored row instead of failing. Nullable strings become SQL NULL, integer fields are widened
 * to Long, and the last parameter is wrapped in nullif.
 */
package se.elvivel.android.db.dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import se.elvivel.android.db.entity.CountryDbEntity

/**
 * Room's EntityInsertionAdapter holds a shared compiled statement and calls bind before each
 * execution.
 */
class CountryInsertionAdapter(
  database: RoomDatabase,
) : EntityInsertionAdapter<CountryDbEntity>(database) {
  /**
   * Column order here is the contract with bind: parameter n fills the nth listed column. Adding,
   * removing or reordering a column needs the same change in bind.
   */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `country` (`country_iso_code`,`country_name`,`country_phone_country_code`,`country_sim_mmc`,`country_max_group_members`,`country_support`,`country_local_validator`,`country_international_validator`,`country_local_format_match`,`country_international_format_match`,`country_local_format_substitution`,`country_international_format_substitution`,`country_endpoint_ws`,`country_endpoint_api`,`command_number`,`country_id_row`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))"

  /**
   * Called once per entity by the inherited insert methods. The null checks exist because
   * bindString takes only non-null text, so nulls must go through bindNull.
   */
  protected override fun bind(statement: SupportSQLiteStatement, entity: CountryDbEntity) {
    val _tmpIsoCode: String? = entity.isoCode
    if (_tmpIsoCode == null) {
      statement.bindNull(1)
    } else {
      statement.bindString(1, _tmpIsoCode)
    }
    val _tmpName: String? = entity.name
    if (_tmpName == null) {
      statement.bindNull(2)
    } else {
      statement.bindString(2, _tmpName)
    }
    val _tmpPhoneCountryCode: String? = entity.phoneCountryCode
    if (_tmpPhoneCountryCode == null) {
      statement.bindNull(3)
    } else {
      statement.bindString(3, _tmpPhoneCountryCode)
    }
    val _tmpSimMmc: String? = entity.simMmc
    if (_tmpSimMmc == null) {
      statement.bindNull(4)
    } else {
      statement.bindString(4, _tmpSimMmc)
    }
    // These non-null Ints are widened with toLong because the statement's only integer setter
    // takes a Long.
    statement.bindLong(5, entity.phoneNumberLength.toLong())
    statement.bindLong(6, entity.minPhoneNumberLength.toLong())
    val _tmpPhoneValidatorLocal: String? = entity.phoneValidatorLocal
    if (_tmpPhoneValidatorLocal == null) {
      statement.bindNull(7)
    } else {
      statement.bindString(7, _tmpPhoneValidatorLocal)
    }
    val _tmpPhoneValidatorInternational: String? = entity.phoneValidatorInternational
    if (_tmpPhoneValidatorInternational == null) {
      statement.bindNull(8)
    } else {
      statement.bindString(8, _tmpPhoneValidatorInternational)
    }
    val _tmpPhoneFormatMatchLocal: String? = entity.phoneFormatMatchLocal
    if (_tmpPhoneFormatMatchLocal == null) {
      statement.bindNull(9)
    } else {
      statement.bindString(9, _tmpPhoneFormatMatchLocal)
    }
    val _tmpPhoneFormatMatchInternational: String? = entity.phoneFormatMatchInternational
    if (_tmpPhoneFormatMatchInternational == null) {
      statement.bindNull(10)
    } else {
      statement.bindString(10, _tmpPhoneFormatMatchInternational)
    }
    val _tmpPhoneFormatSubstitutionLocal: String? = entity.phoneFormatSubstitutionLocal
    if (_tmpPhoneFormatSubstitutionLocal == null) {
      statement.bindNull(11)
    } else {
      statement.bindString(11, _tmpPhoneFormatSubstitutionLocal)
    }
    val _tmpPhoneFormatSubstitutionInternational: String? =
        entity.phoneFormatSubstitutionInternational
    if (_tmpPhoneFormatSubstitutionInternational == null) {
      statement.bindNull(12)
    } else {
      statement.bindString(12, _tmpPhoneFormatSubstitutionInternational)
    }
    val _tmpEndpointWebSocket: String? = entity.endpointWebSocket
    if (_tmpEndpointWebSocket == null) {
      statement.bindNull(13)
    } else {
      statement.bindString(13, _tmpEndpointWebSocket)
    }
    val _tmpEndpointAPI: String? = entity.endpointAPI
    if (_tmpEndpointAPI == null) {
      statement.bindNull(14)
    } else {
      statement.bindString(14, _tmpEndpointAPI)
    }
    val _tmpCommandNumber: String? = entity.commandNumber
    if (_tmpCommandNumber == null) {
      statement.bindNull(15)
    } else {
      statement.bindString(15, _tmpCommandNumber)
    }
    // The query wraps this parameter in nullif(?, 0). A version of 0 is stored as NULL, while a
    // version of 5 is stored as 5.
    statement.bindLong(16, entity.version.toLong())
  }
}
