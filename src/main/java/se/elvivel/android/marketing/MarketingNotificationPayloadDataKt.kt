@file:JvmName("MarketingNotificationPayloadDataKt")

package se.elvivel.android.marketing

import org.json.JSONObject

/**
 * A null receiver gives null; with normalize set, the value is lowercased and then trimmed.
 */
fun JSONObject?.optNormalizedString(key: String, normalize: Boolean): String? {
    val value = this?.optString(key) ?: return null
    return if (normalize) value.lowercase().trim() else value
}
