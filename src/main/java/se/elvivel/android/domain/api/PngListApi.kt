package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

/**
 * Gson model of two optional string lists, read from JSON keys trending and hot.
 */
data class PngListApi(
    @SerializedName("trending") val listTrendingGroups: List<String>?,
    @SerializedName("hot") val listHotGroups: List<String>?
)
