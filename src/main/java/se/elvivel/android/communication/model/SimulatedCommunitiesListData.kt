/*
 * Top-level Gson shape of the simulated community config, holding its data list.
 */
package se.elvivel.android.communication.model

import com.google.gson.annotations.SerializedName

data class SimulatedCommunitiesListData(
    @SerializedName("data")
    val data: List<SimulatedCommunityData>,
)
