/*
 * Gson maps a reply holding two lists, interests and occupations, with each occupation able to
 * carry its own nested list of variants.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class InterestsListApi(
    @SerializedName("interests")
    val interests: List<InterestApi>,
    @SerializedName("occupations")
    val occupations: List<OccupationApi>
) {

    data class InterestApi(
        @SerializedName("id")
        val id: String,
        @SerializedName("name")
        val name: String
    )

    /**
     * Variants is nullable, so it is null when the key is missing or null; check it before
     * iterating.
     */
    data class OccupationApi(
        @SerializedName("id")
        val id: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("variants")
        val variants: List<Variant>?
    ) {

        data class Variant(
            @SerializedName("id")
            val id: String,
            @SerializedName("name")
            val name: String
        )
    }
}
