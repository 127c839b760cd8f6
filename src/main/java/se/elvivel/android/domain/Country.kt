/*
 * Holds one country's phone-number settings as an immutable, serializable value. Callers fill a
 * SupportedCountryBuilder, either field by field or from a CountryDbEntity, and then pass it to
 * the Country constructor, which copies each builder field once. Equality, hashing and the text
 * form all work on the copied strings. countryNumber is left out of all three.
 */
package se.elvivel.android.domain

import se.elvivel.android.db.entity.CountryDbEntity
import java.io.Serializable

/**
 * Reading a lateinit builder field that was never set throws UninitializedPropertyAccessException
 * here. So every string field of the builder must be assigned before construction, and only
 * countryNumber may stay at its default of 0.
 */
class Country(builder: SupportedCountryBuilder) : Serializable {

    val countryId = builder.countryId
    val countrySimMccCode = builder.countrySimMccCode
    val phoneCountryCode = builder.phoneCountryCode
    val countryNumber = builder.countryNumber
    val countryIsoCode = builder.countryIsoCode
    val regexValidatorPhoneLocal = builder.regexValidatorPhoneLocal
    val regexValidatorPhoneAbroad = builder.regexValidatorPhoneAbroad
    val regexFormatPhoneLocalMatch = builder.regexFormatPhoneLocalMatch
    val regexFormatPhoneLocalSubstitution = builder.regexFormatPhoneLocalSubstitution
    val regexFormatPhoneAbroadMatch = builder.regexFormatPhoneAbroadMatch
    val regexFormatPhoneAbroadSubstitution = builder.regexFormatPhoneAbroadSubstitution
    val defaultLocaleName = builder.defaultLocaleName
    val displayName = builder.displayName

    /**
     * Compares the ISO code exactly and case-sensitively against two codes. "SE" and "NO" give
     * false, while "DK" or a lowercase "se" give true.
     */
    fun isAbroad(): Boolean {
        return countryIsoCode != "NO" && countryIsoCode != "SE"
    }

    class SupportedCountryBuilder {
        lateinit var countryId: String
        lateinit var countryIsoCode: String
        lateinit var phoneCountryCode: String
        lateinit var countrySimMccCode: String
        /**
         * This is the only builder field with a default value; the lateinit fields have none.
         */
        var countryNumber: Int = 0
        lateinit var regexValidatorPhoneLocal: String
        lateinit var regexValidatorPhoneAbroad: String
        lateinit var regexFormatPhoneLocalMatch: String
        lateinit var regexFormatPhoneLocalSubstitution: String
        lateinit var regexFormatPhoneAbroadMatch: String
        lateinit var regexFormatPhoneAbroadSubstitution: String
        lateinit var defaultLocaleName: String
        lateinit var displayName: String

        constructor()

        /**
         * Copies one entity column into each builder field, so the result is ready to build. The
         * entity's name becomes countryId, and its simMmc becomes countrySimMccCode.
         */
        constructor(countryDbEntity: CountryDbEntity) {
            countryId = countryDbEntity.name
            countryIsoCode = countryDbEntity.isoCode
            phoneCountryCode = countryDbEntity.phoneCountryCode
            countrySimMccCode = countryDbEntity.simMmc
            countryNumber = countryDbEntity.phoneNumberLength
            regexValidatorPhoneLocal = countryDbEntity.phoneValidatorLocal
            regexValidatorPhoneAbroad = countryDbEntity.phoneValidatorInternational
            regexFormatPhoneLocalMatch = countryDbEntity.phoneFormatMatchLocal
            regexFormatPhoneLocalSubstitution = countryDbEntity.phoneFormatSubstitutionLocal
            regexFormatPhoneAbroadMatch = countryDbEntity.phoneFormatMatchInternational
            regexFormatPhoneAbroadSubstitution = countryDbEntity.phoneFormatSubstitutionInternational
            defaultLocaleName = countryDbEntity.endpointWebSocket
            displayName = countryDbEntity.endpointAPI
        }
    }

    /**
     * Requires the exact same runtime class, then compares every string field in turn.
     * countryNumber is not compared, so two countries that differ only in it are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Country

        if (countryId != other.countryId) return false
        if (countryIsoCode != other.countryIsoCode) return false
        if (phoneCountryCode != other.phoneCountryCode) return false
        if (countrySimMccCode != other.countrySimMccCode) return false
        if (regexValidatorPhoneLocal != other.regexValidatorPhoneLocal) return false
        if (regexValidatorPhoneAbroad != other.regexValidatorPhoneAbroad) return false
        if (regexFormatPhoneLocalMatch != other.regexFormatPhoneLocalMatch) return false
        if (regexFormatPhoneLocalSubstitution != other.regexFormatPhoneLocalSubstitution) return false
        if (regexFormatPhoneAbroadMatch != other.regexFormatPhoneAbroadMatch) return false
        if (regexFormatPhoneAbroadSubstitution != other.regexFormatPhoneAbroadSubstitution) return false
        if (defaultLocaleName != other.defaultLocaleName) return false
        if (displayName != other.displayName) return false
        return true
    }

    /**
     * Folds the same twelve strings that equals compares, using the usual multiply-by-31 step, so
     * equal countries always get the same hash.
     */
    override fun hashCode(): Int {
        var result = countryId.hashCode()
        result = 31 * result + countryIsoCode.hashCode()
        result = 31 * result + phoneCountryCode.hashCode()
        result = 31 * result + countrySimMccCode.hashCode()
        result = 31 * result + regexValidatorPhoneLocal.hashCode()
        result = 31 * result + regexValidatorPhoneAbroad.hashCode()
        result = 31 * result + regexFormatPhoneLocalMatch.hashCode()
        result = 31 * result + regexFormatPhoneLocalSubstitution.hashCode()
        result = 31 * result + regexFormatPhoneAbroadMatch.hashCode()
        result = 31 * result + regexFormatPhoneAbroadSubstitution.hashCode()
        result = 31 * result + defaultLocaleName.hashCode()
        result = 31 * result + displayName.hashCode()
        return result
    }

    /**
     * Shows countryId in brackets, followed by the ISO code, both phone codes and the six regex
     * strings. countryNumber, defaultLocaleName and displayName are not printed.
     */
    override fun toString(): String {
        return "Country [$countryId] {" +
                ", countryIsoCode='" + countryIsoCode + '\'' +
                ", phoneCountryCode='" + phoneCountryCode + '\'' +
                ", countrySimMccCode='" + countrySimMccCode + '\'' +
                ", regexValidatorPhoneLocal='" + regexValidatorPhoneLocal + '\'' +
                ", regexValidatorPhoneAbroad='" + regexValidatorPhoneAbroad + '\'' +
                ", regexFormatPhoneLocalMatch='" + regexFormatPhoneLocalMatch + '\'' +
                ", regexFormatPhoneLocalSubstitution='" + regexFormatPhoneLocalSubstitution + '\'' +
                ", regexFormatPhoneAbroadMatch='" + regexFormatPhoneAbroadMatch + '\'' +
                ", regexFormatPhoneAbroadSubstitution='" + regexFormatPhoneAbroadSubstitution + '\'' + '}'
    }
}
