/*
 * Loads a single country entity from a Room query and returns null when the query yields no rows.
 * call() resolves each country column once, then maps only the first row into a CountryDbEntity,
 * passing fifteen values to the constructor and setting version afterwards. The cursor is closed
 * and the RoomSQLiteQuery released in finally, so both happen on success, on an empty result and
 * on an exception.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.CountryDbEntity

class CountryFirstCallable(val dao: MainDao_Impl, val query: RoomSQLiteQuery) : Callable<CountryDbEntity?> {

    override fun call(): CountryDbEntity? {
        val roomDatabase: RoomDatabase = dao.__db
        val roomSQLiteQuery = query
        val cursor: Cursor = DBUtil.query(roomDatabase, roomSQLiteQuery, false)
        try {
            // The values stored here are passed to the cursor getters as column positions. They
            // are looked up by column name rather than hard-coded, so the SELECT's column order
            // does not matter.
            val isoCodeIndex = CursorUtil.b(cursor, "country_iso_code")
            val nameIndex = CursorUtil.b(cursor, "country_name")
            val phoneCountryCodeIndex = CursorUtil.b(cursor, "country_phone_country_code")
            val simMmcIndex = CursorUtil.b(cursor, "country_sim_mmc")
            val maxGroupMembersIndex = CursorUtil.b(cursor, "country_max_group_members")
            val supportIndex = CursorUtil.b(cursor, "country_support")
            val localValidatorIndex = CursorUtil.b(cursor, "country_local_validator")
            val internationalValidatorIndex = CursorUtil.b(cursor, "country_international_validator")
            val localFormatMatchIndex = CursorUtil.b(cursor, "country_local_format_match")
            val internationalFormatMatchIndex = CursorUtil.b(cursor, "country_international_format_match")
            val localFormatSubstitutionIndex = CursorUtil.b(cursor, "country_local_format_substitution")
            val internationalFormatSubstitutionIndex = CursorUtil.b(cursor, "country_international_format_substitution")
            val endpointWsIndex = CursorUtil.b(cursor, "country_endpoint_ws")
            val endpointApiIndex = CursorUtil.b(cursor, "country_endpoint_api")
            // Unlike the other columns here, command_number has no country_ prefix. The string
            // must match the column name the query returns exactly.
            val commandNumberIndex = CursorUtil.b(cursor, "command_number")
            val idRowIndex = CursorUtil.b(cursor, "country_id_row")
            val countryDbEntity: CountryDbEntity?
            if (cursor.moveToFirst()) {
                val isoCode = if (cursor.isNull(isoCodeIndex)) null else cursor.getString(isoCodeIndex)
                val name = if (cursor.isNull(nameIndex)) null else cursor.getString(nameIndex)
                val phoneCountryCode = if (cursor.isNull(phoneCountryCodeIndex)) null else cursor.getString(phoneCountryCodeIndex)
                val simMmc = if (cursor.isNull(simMmcIndex)) null else cursor.getString(simMmcIndex)
                // The two integer columns are read without the null check the text columns get, so
                // the entity receives the cursor's numeric value even for a NULL column.
                val maxGroupMembers = cursor.getInt(maxGroupMembersIndex)
                val support = cursor.getInt(supportIndex)
                val localValidator = if (cursor.isNull(localValidatorIndex)) null else cursor.getString(localValidatorIndex)
                val internationalValidator = if (cursor.isNull(internationalValidatorIndex)) null else cursor.getString(internationalValidatorIndex)
                val localFormatMatch = if (cursor.isNull(localFormatMatchIndex)) null else cursor.getString(localFormatMatchIndex)
                val internationalFormatMatch = if (cursor.isNull(internationalFormatMatchIndex)) null else cursor.getString(internationalFormatMatchIndex)
                val localFormatSubstitution = if (cursor.isNull(localFormatSubstitutionIndex)) null else cursor.getString(localFormatSubstitutionIndex)
                val internationalFormatSubstitution = if (cursor.isNull(internationalFormatSubstitutionIndex)) null else cursor.getString(internationalFormatSubstitutionIndex)
                val endpointWs = if (cursor.isNull(endpointWsIndex)) null else cursor.getString(endpointWsIndex)
                val endpointApi = if (cursor.isNull(endpointApiIndex)) null else cursor.getString(endpointApiIndex)
                val commandNumber = if (cursor.isNull(commandNumberIndex)) null else cursor.getString(commandNumberIndex)
                // Arguments are positional and must follow the constructor's parameter order. That
                // order matches the column lookups above, without country_id_row.
                val countryDbEntity2 = CountryDbEntity(
                    isoCode, name, phoneCountryCode, simMmc, maxGroupMembers, support,
                    localValidator, internationalValidator, localFormatMatch, internationalFormatMatch,
                    localFormatSubstitution, internationalFormatSubstitution, endpointWs, endpointApi,
                    commandNumber
                )
                // version is not a constructor argument, so it is set after construction from the
                // country_id_row column.
                countryDbEntity2.version = cursor.getInt(idRowIndex)
                countryDbEntity = countryDbEntity2
            } else {
                countryDbEntity = null
            }
            return countryDbEntity
        } finally {
            // The finally block closes the cursor and hands the query back to Room's pool, so this
            // callable's query is spent after one call().
            cursor.close()
            roomSQLiteQuery.release()
        }
    }
}
