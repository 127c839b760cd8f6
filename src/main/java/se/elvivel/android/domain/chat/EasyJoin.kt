/*
 * Turns a chat join code into a share link on chatapp.example and reads the code back out of such
 * a link. An empty code is held by the shared EMPTY instance, which every failed parse returns.
 * Two instances are equal exactly when their codes match.
 */
package se.elvivel.android.domain.chat

import android.net.Uri
import android.webkit.URLUtil
import java.io.Serializable
import java.util.Locale
import se.elvivel.android.util.extensions.isNotNullOrBlank

class EasyJoin(val code: String) : Serializable {

    fun toUrl(useHttps: Boolean): String {
        return if (code.isBlank()) "" else {
            "${(if (useHttps) "https://" else "")}chatapp.example/dela/$code"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EasyJoin) return false

        if (code != other.code) return false

        return true
    }

    override fun hashCode(): Int {
        return code.hashCode()
    }

    companion object {
        @JvmField
        val EMPTY = EasyJoin("")

        fun fromCode(joinCode: String?): EasyJoin {
            // Null or blank input gives EMPTY; other input is trimmed before it is stored.
            return if (joinCode.isNotNullOrBlank()) {
                EasyJoin(joinCode!!.trim())
            } else {
                EMPTY
            }
        }

        fun fromUrl(link: String): EasyJoin {
            var easyJoinUrl = link
            if (easyJoinUrl.isBlank()) {
                return EMPTY
            }

            if (!easyJoinUrl.lowercase(Locale.ROOT).contains("chatapp.example")) {
                return EMPTY
            }
            val isHttp = easyJoinUrl.lowercase(Locale.ROOT).trim().startsWith("http://")
            val isHttps = easyJoinUrl.lowercase(Locale.ROOT).trim().startsWith("https://")

            // Make sure we have some kind of scheme to be able to recognize the host name
            if(!isHttp && !isHttps){
                easyJoinUrl = "https://$easyJoinUrl"
            }

            if (!URLUtil.isValidUrl(easyJoinUrl)) {
                return EMPTY
            }
            val uri = Uri.parse(easyJoinUrl)
            return if (uri.host != "chatapp.example" || uri.pathSegments.size < 2) {
                EMPTY
            } else {
                fromCode(uri.lastPathSegment)
            }
        }
    }
}
