/*
 * Wraps a map of named string settings and parses numeric values out of it, falling back to a
 * default whenever a key is missing, blank or not a number.
 */
package se.elvivel.android.domain

import java.io.Serializable
import java.util.LinkedHashMap

import se.elvivel.android.util.extensions.isNotNullOrBlank

class AppSettings(settingsMap: LinkedHashMap<String, Setting>) : Serializable {
    val settings: Map<String, Setting> = settingsMap

    /**
     * Returns the parsed value, or default when the key is absent, its value is blank, or parsing
     * fails; for example "abc" prints a stack trace and returns default.
     */
    fun getIntSetting(default: Int, key: String) : Int {
        val setting = settings[key]
        if (setting != null && setting.value.isNotNullOrBlank()) {
            try {
                return Integer.parseInt(setting.value)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }

        }
        return default
    }

    //Default 20 mb
    val attachmentMaxSize : Long
        get() {
            // 20 × 1024 × 1024 = 20971520 bytes, the same number as DEFAULT_ATTACHMENT_MAX_SIZE;
            // returned when the attachment_max_size setting is missing, blank or not a valid Long.
            val longSetting: Long = 20971520
            val setting = settings[SettingsBuilder.ATTACHMENT_MAX_SIZE_KEY]
            if (setting != null && setting.value.isNotNullOrBlank()) {
                try {
                    return java.lang.Long.parseLong(setting.value)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            }
            return longSetting
        }


    /**
     * One named setting; toString renders it as name, tab, arrow, tab, value for debug output.
     */
    class Setting(val name: String, val value: String) {

        override fun toString(): String {
            return "$name\t->\t$value"
        }

    }

    class SettingsBuilder {
        val settings = LinkedHashMap<String, Setting>()

        companion object {
            val ATTACHMENT_MAX_SIZE_KEY = "attachment_max_size"
        }
    }


    companion object {
        val DEFAULT_ATTACHMENT_MAX_SIZE = 20971520
    }
}
