/*
 * Holds four country settings copied from a builder, which is created either from positional
 * values or from a CountryDbEntity.
 */
package se.elvivel.android.domain

import se.elvivel.android.db.entity.CountryDbEntity
import java.io.Serializable

class CountrySetting(builder: SettingCountryBuilder) : Serializable {

    val countryIsoCode = builder.countryIsoCode
    val simMccCode = builder.simMccCode
    val phoneCountryCode = builder.phoneCountryCode
    val commandNumber = builder.commandNumber

    companion object {

    }

    class SettingCountryBuilder(
            val countryIsoCode: String,
            val commandNumber: String,
            val simMccCode: Int,
            val phoneCountryCode: Int
    ) {
        /**
         * Passes entity columns positionally: isoCode, then commandNumber, then
         * minPhoneNumberLength as simMccCode and phoneNumberLength as phoneCountryCode.
         */
        constructor(countryDbEntity: CountryDbEntity) : this(
                countryDbEntity.isoCode,
                countryDbEntity.commandNumber,
                countryDbEntity.minPhoneNumberLength,
                countryDbEntity.phoneNumberLength
        )
    }

}
