/*
 * Room-annotated country record that holds immutable phone numbering and formatting rules plus
 * endpoint and command values, all passed in at construction.
 */
package se.elvivel.android.db.entity

import androidx.room.Entity

@Entity
class CountryDbEntity(
    val isoCode: String,
    val name: String,
    val phoneCountryCode: String,
    val simMmc: String,
    val phoneNumberLength: Int,
    val minPhoneNumberLength: Int,
    val phoneValidatorLocal: String,
    val phoneValidatorInternational: String,
    val phoneFormatMatchLocal: String,
    val phoneFormatMatchInternational: String,
    val phoneFormatSubstitutionLocal: String,
    val phoneFormatSubstitutionInternational: String,
    val endpointWebSocket: String,
    val endpointAPI: String,
    val commandNumber: String) {

    /**
     * Not a constructor parameter, so it starts at 0 and has to be assigned after construction.
     */
    var version = 0

    companion object
}
