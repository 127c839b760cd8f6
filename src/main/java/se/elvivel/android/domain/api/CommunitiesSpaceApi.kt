/*
 * Gson model for a response that sorts communities into three lists, each read from its own JSON
 * key.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class CommunitiesSpaceApi(
    @SerializedName("highlighted_communities")
    val highlightedCommunities: List<CommunitiesApi.Community>,
    @SerializedName("curated_communities")
    val curatedCommunities: List<CommunitiesApi.Community>,
    @SerializedName("suggested_communities")
    val suggestedCommunities: List<CommunitiesApi.Community>,
)
