/*
 * Keeps debug overrides in the private "debug_menu" preferences, with two keys per feature: a
 * boolean IS-FORCED flag that callers check first, and a FORCED-VALUE string read as a boolean,
 * text or number. The preferences are opened lazily on first use. Writes use apply, so they land
 * in memory at once and on disk later.
 */
package se.elvivel.android.app

import android.content.Context
import android.content.SharedPreferences

class ForcedFeatureDebug(private val context: Context) {

    private val sharedPreferencesLazy = lazy {
        context.getSharedPreferences("debug_menu", Context.MODE_PRIVATE)
    }
    fun getSharedPreferences(): SharedPreferences = sharedPreferencesLazy.value

    fun isFeatureForced(feature: String): Boolean {
        return getSharedPreferences().getBoolean("IS-FORCED-$feature", false)
    }

    /**
     * Only "1" is true; an unset value reads as "0", and any other text, such as "true", is false.
     */
    fun isForcedEnabled(feature: String): Boolean {
        val forcedBoolean = getSharedPreferences().getString("FORCED-VALUE-$feature", "0")
        return when (forcedBoolean) {
            "0" -> false
            "1" -> true
            else -> false
        }
    }

    fun getForcedString(feature: String): String {
        return getSharedPreferences().getString("FORCED-VALUE-$feature", "-1")!!
    }

    /**
     * Non-numeric text becomes -1, the same value an unset override gives through the "-1"
     * default.
     */
    fun getForcedLong(feature: String): Long {
        return try {
            getForcedString(feature).toLong()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            -1
        }
    }

    /**
     * Writes the same FORCED-VALUE key as the String overload, as "1" or "0", which
     * isForcedEnabled reads back.
     */
    fun setForcedValue(feature: String, isEnabled: Boolean) {
        getSharedPreferences()
            .edit()
            .putString("FORCED-VALUE-$feature", if (isEnabled) "1" else "0")
            .apply()
    }

    fun setForcedValue(feature: String, value: String) {
        getSharedPreferences().edit().putString("FORCED-VALUE-$feature", value).apply()
    }

    fun setForceEnabled(feature: String, isForced: Boolean) {
        getSharedPreferences().edit().putBoolean("IS-FORCED-$feature", isForced).apply()
    }
}
