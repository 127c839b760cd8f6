/*
 * Maps the JSON search_results array to a list of SearchCommunityApi entries.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class SearchCommunitiesApi(
    @SerializedName("search_results") val communities: List<SearchCommunityApi>
)
