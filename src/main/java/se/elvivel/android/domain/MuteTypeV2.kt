/*
 * Defines the mute modes, each with a numeric value, a title string, an icon and a string key. The
 * companion maps numbers or keys back to modes, and it lists the modes a user can pick, which
 * leaves out the NOT_SUPPORTED fallback.
 */
package se.elvivel.android.domain

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import se.elvivel.android.R
import java.io.Serializable

enum class MuteTypeV2(
    val value: Int,
    @StringRes val titleResId: Int,
    @DrawableRes val iconResId: Int,
    val key: String,
) : Serializable {
    MODE_NONE(0, R.string.mute_type_off, R.drawable.ic_notifications_active_24px, "none"),
    MODE_NIGHT(5, R.string.mute_type_until_night, R.drawable.ic_notifications_paused_24px, "night"),
    MODE_ALWAYS(100, R.string.mute_type_until_turn_on, R.drawable.ic_notifications_off_24px, "always"),
    MODE_ONE_DAY(10, R.string.mute_type_one_day, R.drawable.ic_notifications_off_24px, "one_day"),
    MODE_TWO_DAYS(20, R.string.mute_type_two_days, R.drawable.ic_notifications_off_24px, "two_days"),
    MODE_ONE_WEEK(70, R.string.mute_type_one_week, R.drawable.ic_notifications_off_24px, "one_week"),
    NOT_SUPPORTED(-1, R.string.app_name, R.drawable.ic_notifications_off_24px, "");

    companion object {

        /**
         * Built from every entry and keyed by value; a number with no matching mode gives null
         * here, not NOT_SUPPORTED.
         */
        val byValue = values().associateBy { it.value }

        fun fromKey(key: String): MuteTypeV2 {
            // Does a linear search in declaration order; any key with no match returns
            // NOT_SUPPORTED instead of throwing.
            return MuteTypeV2.values().firstOrNull { it.key == key } ?: NOT_SUPPORTED
        }

        fun getSelectableTypes(): ArrayList<MuteTypeV2> {
            // Keeps declaration order, not numeric order, so MODE_ALWAYS (100) comes before
            // MODE_ONE_DAY (10) in the result.
            return values().filterTo(ArrayList()) { it != NOT_SUPPORTED }
        }
    }

    fun isSupported(): Boolean {
        return this != NOT_SUPPORTED
    }

}
