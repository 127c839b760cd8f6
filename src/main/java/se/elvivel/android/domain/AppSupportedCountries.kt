/*
 * Holds the supported countries keyed by upper-case ISO code and finds one by ISO code, by phone
 * country code, or by fitting a phone number to a country's validation regexes. Phone inputs are
 * first reduced to their digits, so "+46" and "46" behave alike. Searches run in map insertion
 * order and return the first country that fits, or null when none does.
 */
package se.elvivel.android.domain

import java.io.Serializable
import java.util.LinkedHashMap
import java.util.Locale
import java.util.regex.Pattern

class AppSupportedCountries(supportedCountriesMap: LinkedHashMap<String, Country>) : Serializable {
    val countries: Map<String, Country> = supportedCountriesMap

    /**
     * Strips every non-digit, e.g. "+46 " becomes "46", then returns the first country whose
     * phoneCountryCode equals that string exactly.
     */
    fun findByPhoneCountryCode(phoneCountryCode: String): Country? {
        if (phoneCountryCode.isBlank()) return null

        val countryCode = phoneCountryCode.replace("[^\\d]".toRegex(), "")
        for ((_, value) in countries) {
            if (value.phoneCountryCode == countryCode) {
                return value
            }
        }
        return null
    }

    fun getByIsoCode(countryIsoCode: String): Country? {
        if (countryIsoCode.isBlank()) return null
        return countries[countryIsoCode.uppercase(Locale.ROOT)]
    }

    /**
     * Tries the given country first with both its local and abroad patterns, then each supported
     * country with the abroad pattern only, so a local-format number can only match the preferred
     * country.
     */
    fun findCountryForPhone(phoneNumberToMatch: String, country: Country?): Country? {
        val phoneNumber = phoneNumberToMatch.replace("[^\\d]".toRegex(), "")
        if (country != null && matchesPhoneNumber(phoneNumber, country, true)) {
            return country
        }
        for (supportedCountry in countries.values) {
            if (matchesPhoneNumber(phoneNumber, supportedCountry, false)) {
                return supportedCountry
            }
        }
        return null
    }

    class AppSupportedCountryBuilder {
        val countries = LinkedHashMap<String, Country>()
    }

    companion object {
        // The local pattern is tried only when matchLocal is set; the abroad pattern always is
        fun matchesPhoneNumber(phoneNumber: String?, country: Country?, matchLocal: Boolean): Boolean {
            if (phoneNumber != null && country != null) {
                var pattern: Pattern? = null;

                if (matchLocal) {
                    val regex = country.regexValidatorPhoneLocal
                    // A blank regex leaves the pattern null, so that part never matches.
                    if (regex.isNotBlank()) {
                        pattern = Pattern.compile(regex)
                    }

                    if (pattern != null && pattern.matcher(phoneNumber).matches()) {
                        return true
                    }
                }

                // Cleared so a local pattern is not reused when the abroad regex is blank.
                pattern = null

                val abroadRegex = country.regexValidatorPhoneAbroad
                if (abroadRegex.isNotBlank()) {
                    pattern = Pattern.compile(abroadRegex)
                }

                // matches() requires the whole number to fit the pattern, not just a prefix.
                return pattern != null && pattern.matcher(phoneNumber).matches()
            } else {
                return false
            }
        }
    }
}
