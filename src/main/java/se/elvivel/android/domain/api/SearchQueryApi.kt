/*
 * Gson request body for a search, holding the chosen interests, the query text and a sorting key.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class SearchQueryApi(
    @SerializedName("interests")
    private val interests: List<String>,
    @SerializedName("query") private val query: String,
    @SerializedName("sorting") private val sorting: String
)
