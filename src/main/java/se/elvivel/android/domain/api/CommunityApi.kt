/*
 * Gson wrapper that unpacks the "community" JSON object into CommunitiesApi.Community.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class CommunityApi(
    @SerializedName("community")
    val community: CommunitiesApi.Community,
)
