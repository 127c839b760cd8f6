/*
 * Gson model of one suggested group: its tag, localized display name, status string and an
 * ImageApi for its picture.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName
import se.elvivel.librarycurrentuser.ImageApi

data class SuggestedGroupApi (

        @SerializedName("tag")
        var tag: String,

        @SerializedName("localized_name")
        var localizedName: String,

        @SerializedName("status")
        var status: String,

        @SerializedName("image")
        var imageApi: ImageApi

)
