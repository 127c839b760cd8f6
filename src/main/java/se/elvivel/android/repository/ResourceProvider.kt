/*
 * Wraps an Android Context to resolve string resources and to build a last-seen label whose day
 * part is today, yesterday or a weekday, depending on how recent the time is.
 */
package se.elvivel.android.repository

import android.content.Context
import androidx.annotation.StringRes
import se.elvivel.android.R
import se.elvivel.android.domain.SupertextTime

class ResourceProvider(val context: Context) {

    fun getLastSeenText(time: SupertextTime): String? {
        return when {
            // Times older than a week give null, so no label is built; the checks run in order, so
            // the today check wins over the yesterday check.
            !time.isWithinLastWeek() -> null
            time.isToday() -> String.format(
                getString(R.string.last_seen),
                context.getString(R.string.today),
                time.formatPattern("HH:mm")
            )
            time.isYesterday() -> String.format(
                getString(R.string.last_seen),
                context.getString(R.string.yesterday),
                time.formatPattern("HH:mm")
            )
            else -> String.format(
                getString(R.string.last_seen),
                time.formatPattern("E"),
                time.formatPattern("HH:mm")
            )
        }
    }

    /** With arguments, they fill the string's format placeholders. */
    fun getString(@StringRes id: Int, vararg formatArgs: Any?): String {
        // Without arguments the plain overload is used, so a string holding a literal percent sign
        // is returned unformatted.
        return if (formatArgs.isEmpty()) context.getString(id) else context.getString(id, *formatArgs)
    }

    fun getFormattedString(@StringRes id: Int, vararg value: Any?): String {
        // Unlike getString, this always formats, even when no values are passed.
        return context.getString(id, *value)
    }
}
