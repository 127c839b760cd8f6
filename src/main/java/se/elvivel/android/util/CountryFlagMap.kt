package se.elvivel.android.util

/**
 * Flag emoji of a country, made of the two regional indicator symbols of its ISO 3166 code.
 */
object CountryFlagMap {

    fun flagFor(countryIsoCode: String): String {
        val code = countryIsoCode.uppercase()
        // Anything but two ASCII letters has no flag.
        if (code.length != 2 || code.any { it !in 'A'..'Z' }) return ""
        return code.map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }.joinToString("")
    }
}
