/*
 * Response holding a share link string, read through the getShareLink property.
 */
package se.elvivel.android.domain.api

import com.google.gson.annotations.SerializedName

data class ShareLinkApi(@SerializedName("share_link") private val shareLink: String) {

    val getShareLink: String
        get() = shareLink
}
