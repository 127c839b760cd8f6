/*
 * Maps every row of a Room query into a list of country entities. call() resolves the sixteen
 * country column positions once, then walks the cursor row by row. For each row it builds a
 * CountryDbEntity from fifteen column values and copies country_id_row into its version field. The
 * mapping matches CountryFirstCallable, except that all rows are kept and an empty result gives an
 * empty list instead of null. Cleanup happens in finally, so the cursor is closed and the query
 * released on every exit.
 */
package se.elvivel.android.db.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import java.util.concurrent.Callable
import se.elvivel.android.db.entity.CountryDbEntity

class CountryListCallable(val dao: MainDao_Impl, val query: RoomSQLiteQuery) : Callable<List<CountryDbEntity>> {

    override fun call(): List<CountryDbEntity> {
        val roomDatabase: RoomDatabase = dao.__db
        val roomSQLiteQuery = query
        val cursor: Cursor = DBUtil.query(roomDatabase, roomSQLiteQuery, false)
        try {
            // Positions are resolved by name once, before the loop, so each row only does indexed
            // reads.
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
            // This column name lacks the country_ prefix the others use and must match the query's
            // result exactly.
            val commandNumberIndex = CursorUtil.b(cursor, "command_number")
            val idRowIndex = CursorUtil.b(cursor, "country_id_row")
            // Preallocating to cursor.count means, for example, that a 12-row result fills the
            // list with no resizing.
            val list = ArrayList<CountryDbEntity>(cursor.count)
            // A new cursor sits before the first row, so the first moveToNext lands on row 0 and
            // the loop ends after the last row. With zero rows the body is skipped entirely.
            while (cursor.moveToNext()) {
                val isoCode = if (cursor.isNull(isoCodeIndex)) null else cursor.getString(isoCodeIndex)
                val name = if (cursor.isNull(nameIndex)) null else cursor.getString(nameIndex)
                val phoneCountryCode = if (cursor.isNull(phoneCountryCodeIndex)) null else cursor.getString(phoneCountryCodeIndex)
                val simMmc = if (cursor.isNull(simMmcIndex)) null else cursor.getString(simMmcIndex)
                // The integer columns skip the null check the text columns get, so a NULL here
                // does not become a Kotlin null.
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
                val countryDbEntity = CountryDbEntity(
                    isoCode, name, phoneCountryCode, simMmc, maxGroupMembers, support,
                    localValidator, internationalValidator, localFormatMatch, internationalFormatMatch,
                    localFormatSubstitution, internationalFormatSubstitution, endpointWs, endpointApi,
                    commandNumber
                )
                // version is set from country_id_row after construction because the constructor
                // takes no such argument.
                countryDbEntity.version = cursor.getInt(idRowIndex)
                list.add(countryDbEntity)
            }
            return list
        } finally {
            // This runs on every exit path, including an exception thrown by a getter mid-loop, in
            // which case the partly built list is discarded.
            cursor.close()
            roomSQLiteQuery.release()
        }
    }
}
