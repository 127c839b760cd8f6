package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

/**
 * Server-side country entry. format_national and format_international must each hold at least two
 * strings, because toCountry reads indexes 0 and 1. Both validation fields hold regex patterns as
 * plain strings.
 */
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
