/*
 * Parses per-country settings from JSON and turns a map of them into Country domain objects.
 * CountryAPI holds the raw Gson fields, including the national and international phone format
 * lists and the endpoint set. toCountryMap walks the map's entries and calls toCountry on each
 * one. toCountry copies the fields one by one into a Country.SupportedCountryBuilder and then
 * builds a Country from it.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName
import se.elvivel.android.domain.Country

data class CountryAPI (@SerializedName("name")
                                   val countryName: String,
                                   @SerializedName("code")
                                   val countryIsoCode: String,
                                   @SerializedName("cc")
                                   val phoneCountryCode: String,
                                   @SerializedName("mcc")
                                   val countrySimMccCode: String,
                                   @SerializedName("validation")
                                   val regexValidatorPhoneLocal: String,
                                   @SerializedName("validation_abroad")
                                   val regexValidatorPhoneAbroad: String,
                                   @SerializedName("max_group_members")
                                   val maxGroupMembers: Int,
                                   @SerializedName("format_national")
                                   val formatNational: List<String>,
                                   @SerializedName("format_international")
                                   val formatInternational: List<String>,
                                   @SerializedName("endpoints")
                                   val endpointsApi: EndpointsApi
)

// Keyed by each country's ISO code, not by the source map's keys.
fun Map<String, CountryAPI>.toCountryMap(): LinkedHashMap<String, Country> {
    /**
     * associateTo inserts into a LinkedHashMap, so the results follow the source map's iteration
     * order. If two entries share an ISO code, the later value replaces the earlier one but keeps
     * the first one's position.
     */
    return this.entries.associateTo(LinkedHashMap()) { it.value.countryIsoCode to toCountry(it.value) }
}

private fun toCountry(countryAPI: CountryAPI): Country {
    val builder = Country.SupportedCountryBuilder()
    builder.countryId = countryAPI.countryName
    builder.countryIsoCode = countryAPI.countryIsoCode
    builder.phoneCountryCode = countryAPI.phoneCountryCode
    builder.countrySimMccCode = countryAPI.countrySimMccCode
    builder.countryNumber = countryAPI.maxGroupMembers
    builder.regexValidatorPhoneLocal = countryAPI.regexValidatorPhoneLocal
    builder.regexValidatorPhoneAbroad = countryAPI.regexValidatorPhoneAbroad
    // Each format list must hold at least two items: index 0 goes to the match field and index 1
    // to the substitution field. A shorter list throws IndexOutOfBoundsException here.
    builder.regexFormatPhoneLocalMatch = countryAPI.formatNational[0]
    builder.regexFormatPhoneLocalSubstitution = countryAPI.formatNational[1]
    builder.regexFormatPhoneAbroadMatch = countryAPI.formatInternational[0]
    builder.regexFormatPhoneAbroadSubstitution = countryAPI.formatInternational[1]
    builder.displayName = countryAPI.endpointsApi.urlApiHttpsEndpoint
    builder.defaultLocaleName = countryAPI.endpointsApi.urlWsEndpoint
    return Country(builder)
}
