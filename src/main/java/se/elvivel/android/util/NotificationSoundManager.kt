/*
 * Stores and resolves notification sound URIs in AppSP. A per-chat key falls back to a stored
 * default, which falls back to the system notification sound. Stored strings pass through
 * isUsableUri, and chat sounds must also load as a Ringtone. A SecurityException is reported and
 * replaced by the fallback.
 */
package se.elvivel.android.util

import android.content.ContentResolver
import android.content.Context
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import se.mitarix.utils.AppSP
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.util.extensions.isNotNullOrBlank

class NotificationSoundManager(
    private val context: Context,
    val prefs: AppSP,
) {

    /**
     * An empty or unusable stored path yields the system default notification URI.
     */
    fun getDefaultSoundUri(): Uri {
        val path = prefs.getString("default_notification_uri", "")
        return if (isUsableUri(path)) {
            Uri.parse(path)
        } else {
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        }
    }


    fun getNotificationUri(chatId: ChatID): Uri {
        return try {

            // Per-chat key is the fixed prefix plus chatId.value; an absent key reads as empty and
            // falls through to the default.
            val path = prefs.getString("conversation_notification_uri_" + chatId.value, "")

            if (isUsableUri(path)) {
                val uri = Uri.parse(path)
                // A stored URI from which no Ringtone can be loaded falls back to the default
                // sound.
                if (getRingtone(uri) == null) {
                    getDefaultSoundUri()
                } else {
                    Uri.parse(path)
                }
            } else {
                getDefaultSoundUri()
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
            ExceptionReporter.recordException(null, e)
            getDefaultSoundUri()
        }
    }


    // A null uri stores an empty path, which reads back as the default sound.
    fun setNotificationUri(chatId: ChatID, uri: Uri?) {
        prefs.putString("conversation_notification_uri_" + chatId.value, uri?.toString() ?: "")
    }

    /**
     * Returns null for unusable strings without asking RingtoneManager.
     */
    fun getRingtone(uri: Uri): Ringtone? {
        return try {
            val uriString = uri.toString()
            if (isUsableUri(uriString)) {
                RingtoneManager.getRingtone(context, uri)
            } else {
                null
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
            ExceptionReporter.recordException("Failed to get Ringtone from RingtoneManager", e)
            null
        }
    }


    fun getRingtoneTitle(uri: Uri): String {
        return try {
            // Empty title when no ringtone can be loaded.
            getRingtone(uri)?.getTitle(context) ?: ""
        } catch (e: SecurityException) {
            e.printStackTrace()
            ExceptionReporter.recordException("Failed to get Ringtone from getRingtoneNameByUrl", e)
            ""
        }
    }


    companion object {
        fun isUsableUri(uri: String): Boolean {
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri.isNotNullOrBlank()
            } else {
                uri.isNotNullOrBlank() &&
                    !uri.lowercase().trim { it <= ' ' }.startsWith(ContentResolver.SCHEME_FILE + "://")
            }
        }
    }
}
