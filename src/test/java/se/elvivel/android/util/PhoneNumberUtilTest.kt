package se.elvivel.android.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import se.elvivel.android.domain.Country
import se.elvivel.librarycurrentuser.PhoneNumber

/** The phone-number rules: a country's regexes turn local numbers into remote ones and back. */
class PhoneNumberUtilTest {

    private fun country(code: String) = Country(Country.SupportedCountryBuilder().apply {
        countryId = "C$code"; countryIsoCode = "X$code"; phoneCountryCode = code; countrySimMccCode = "240"
        regexValidatorPhoneLocal = ".*"; regexValidatorPhoneAbroad = ".*"
        // local "0701234567" -> remote "46 701234567", and remote "46701234567" -> local "0701234567"
        regexFormatPhoneAbroadMatch = "0(\\d+)"; regexFormatPhoneAbroadSubstitution = "$code $1"
        regexFormatPhoneLocalMatch = "\\+?$code(\\d+)"; regexFormatPhoneLocalSubstitution = "0$1"
        defaultLocaleName = "sv"; displayName = "Country $code"
    })

    private val sweden = country("46")

    @Test fun localNumbersGetTheCountryPrefix() {
        val number = PhoneNumber.create("070-123 45 67")
        assertEquals("46701234567", number.formatDisplay(sweden).replace(" ", ""))
        assertEquals("+46701234567", number.formatWithPrefix(sweden, true))
        assertEquals("+46701234567", number.formatPhoneNumber(sweden))
        // Indonesian numbers (country code 62) are shown without the plus.
        assertEquals("62812345", PhoneNumber.create("0812345").formatPhoneNumber(country("62")))
        // A number the pattern doesn't match only loses its spaces.
        assertEquals("12345", normalizePhoneNumber("123 45", sweden, true))
    }

    @Test fun numbersMatchInAnyOfTheirForms() {
        val remote = PhoneNumber.create("+46701234567")
        assertEquals("0701234567", remote.formatAlternative(sweden))
        assertTrue(remote.matchesPhoneNumber("070-123 45 67", sweden))
        assertTrue(remote.matchesPhoneNumber("+46 70 123 45 67", sweden))
        assertFalse(remote.matchesPhoneNumber("0709999999", sweden))
        assertFalse(remote.matchesPhoneNumber(null, sweden))
        // Without a country only the same digits match.
        assertFalse(remote.matchesPhoneNumber("0701234567", null))
    }
}
