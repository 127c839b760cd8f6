@file:JvmName("MarketingNotificationPayloadDataKt")

package se.elvivel.android.marketing

import org.json.JSONObject

/**
 * A null receiver or a missing key gives null, and so does a blank value unless allowBlank is set;
 * with normalize set, the value is lowercased and then trimmed.
 */
fun JSONObject?.optNormalizedString(key: String, normalize: Boolean = false, allowBlank: Boolean = false): String? {
    if (this == null || !has(key)) return null
    val value = optString(key)
    if (!allowBlank && value.isBlank()) return null
    return if (normalize) value.lowercase().trim() else value
}
