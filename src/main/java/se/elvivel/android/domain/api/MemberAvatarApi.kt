/*
 * Gson maps the avatar's thumbnail and url, and @Parcelize generates Parcelable code for Bundles
 * and Intents.
 */
package se.elvivel.android.domain.api

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class MemberAvatarApi(
    @SerializedName("thumbnail")
    val thumbnail: String,
    @SerializedName("url")
    val url: String
) : Parcelable
