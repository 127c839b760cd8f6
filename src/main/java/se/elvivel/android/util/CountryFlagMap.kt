package se.elvivel.android.util

import java.util.Locale

/**
 * Maps a two-letter ISO country code to its flag emoji: each letter becomes the matching regional
 * indicator symbol, so "SE" gives the Swedish flag. Anything else gives an empty string.
 */
object CountryFlagMap {
    private const val REGIONAL_INDICATOR_A = 0x1F1E6

    fun getCountryFlag(countryIsoCode: String?): String {
        val code = countryIsoCode?.trim()?.uppercase(Locale.ROOT) ?: return ""
        if (code.length != 2 || code.any { it !in 'A'..'Z' }) return ""
        return code.map { String(Character.toChars(REGIONAL_INDICATOR_A + (it - 'A'))) }.joinToString("")
    }

    fun flagFor(countryIsoCode: String?): String = getCountryFlag(countryIsoCode)
}
