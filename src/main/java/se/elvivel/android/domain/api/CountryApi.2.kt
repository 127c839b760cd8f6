package se.elvivel.android.domain.api

import se.elvivel.android.domain.Country

// Keyed by each country's ISO code, not by the source map's keys.
fun Map<String, CountryAPI>.toCountryMap(): LinkedHashMap<String, Country> {
    // Keeps the source map's order. A repeated ISO code keeps its first position but takes the
    // later value.
    return this.entries.associateTo(LinkedHashMap()) { it.value.countryIsoCode to toCountry(it.value) }
}

private fun toCountry(countryAPI: CountryAPI): Country {
    val builder = Country.SupportedCountryBuilder()
    builder.countryName = countryAPI.countryName
    builder.countryIsoCode = countryAPI.countryIsoCode
    builder.phoneCountryCode = countryAPI.phoneCountryCode
    builder.countrySimMccCode = countryAPI.countrySimMccCode
    builder.maxGroupMembers = countryAPI.maxGroupMembers
    builder.regexValidatorPhoneLocal = countryAPI.regexValidatorPhoneLocal
    builder.regexValidatorPhoneAbroad = countryAPI.regexValidatorPhoneAbroad
    // Throws IndexOutOfBoundsException if either format list has fewer than two entries. Any
    // entries beyond two are ignored.
    builder.formatNationalPrimary = countryAPI.formatNational[0]
    builder.formatNationalSecondary = countryAPI.formatNational[1]
    builder.formatInternationalPrimary = countryAPI.formatInternational[0]
    builder.formatInternationalSecondary = countryAPI.formatInternational[1]
    builder.primaryEndpoint = countryAPI.endpointsApi.primary
    builder.secondaryEndpoint = countryAPI.endpointsApi.secondary
    return Country(builder)
}
