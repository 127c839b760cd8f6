/*
 * Formats and compares phone numbers using regex pairs from a Country. normalizePhoneNumber
 * applies either the abroad or the local match and substitution pair. The PhoneNumber extensions
 * build display, prefixed and local forms on top of it. matchesPhoneNumber strips an input to
 * digits and compares it with those forms.
 */
package se.elvivel.android.util

import java.util.regex.Matcher
import java.util.regex.Pattern
import se.mitarix.utils.keepDigitsAndDots
import se.elvivel.android.domain.Country
import se.elvivel.librarycurrentuser.PhoneNumber

fun PhoneNumber.formatPhoneNumber(phoneCountry: Country): String {
    // Country code "62" gets no plus sign; every other country gets one.
    val includePrefix = "62" != phoneCountry.phoneCountryCode
    return this.formatWithPrefix(phoneCountry, includePrefix)
}

/*
Convert phonenumber to another form
 */
fun normalizePhoneNumber(
    phoneNumber: String,
    phoneCountry: Country,
    isDisplayOrInternational: Boolean,
): String {
    var matchRegex: String =
        if (isDisplayOrInternational) phoneCountry.regexFormatPhoneAbroadMatch else phoneCountry.regexFormatPhoneLocalMatch
    val subsRegex: String =
        if (isDisplayOrInternational) phoneCountry.regexFormatPhoneAbroadSubstitution else phoneCountry.regexFormatPhoneLocalSubstitution

    val pattern: Pattern = Pattern.compile(matchRegex)
    val matcher: Matcher = pattern.matcher(phoneNumber)

    var result: String
    // Only a whole-string match is rewritten, so the substitution can use the match's groups. A
    // number that does not match is returned with spaces removed.
    if (matcher.matches()) {
        val sb = StringBuffer()
        matcher.appendReplacement(sb, subsRegex)
        result = sb.toString()
        result = result.replace(" ", "")
    } else {
        result = phoneNumber.replace(" ", "")
    }

    return result
}

/*
from local to remote
 */
fun PhoneNumber.formatDisplay(phoneCountry: Country): String {
    return normalizePhoneNumber(cleanPhoneNumber, phoneCountry, true)
}

/*
from local to remote without spaces, with a plus prefix if includePrefix is set
 */
fun PhoneNumber.formatWithPrefix(phoneCountry: Country, includePrefix: Boolean): String {
    val remotePhoneNumber = this.formatDisplay(phoneCountry).keepDigitsAndDots()
    // A blank result gets no plus, so an empty number stays empty.
    return if (includePrefix && !remotePhoneNumber.isBlank()) "+$remotePhoneNumber" else remotePhoneNumber
}

/**
 * Formats the number with the country's local pattern
 */
fun PhoneNumber.formatAlternative(phoneCountry: Country): String {
    return normalizePhoneNumber(cleanPhoneNumber, phoneCountry, false).keepDigitsAndDots()
}


fun PhoneNumber.matchesPhoneNumber(number: String?, country: Country?): Boolean {
    if (number == null) {
        return false
    }

    // Keeps digits only; for example, '+46 70-123' becomes '4670123'.
    val cleanedPhoneNumber = number.replace("[^0-9]".toRegex(), "")
    val reference = cleanPhoneNumber

    // Without a country, only the raw cleanPhoneNumber is compared.
    if (country == null) {
        return cleanedPhoneNumber == reference
    } else {
        return (
            cleanedPhoneNumber == formatWithPrefix(country, false) ||
                cleanedPhoneNumber == formatAlternative(country) ||
                cleanedPhoneNumber == reference
            )
    }
}
