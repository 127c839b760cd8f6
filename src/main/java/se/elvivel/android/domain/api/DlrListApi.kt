/*
 * Gson wrapper for a list of DlrApi entries under the dlrs key. The list may be null.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class DlrListApi(
    @SerializedName("dlrs")
    val dlrs: List<DlrApi>?
)
