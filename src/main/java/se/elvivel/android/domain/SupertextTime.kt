/*
 * SupertextTime wraps an epoch-millisecond instant and builds a Joda DateTime from it once, in the
 * JVM default zone. Two instances are equal exactly when their millis match. The formatting
 * methods compare that DateTime with the current clock, shifted into the same zone, and use the
 * result to pick a day label or a date pattern. Each relative check reads the clock again when
 * called, so the same instance can format differently later on. Companion factories build
 * instances from the local clock, from seconds, or from the local clock plus a server offset.
 */
package se.elvivel.android.domain

import android.content.Context
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.koin.core.context.GlobalContext
import se.elvivel.android.R
import se.elvivel.android.app.LastWsPing

class SupertextTime(val millis: Long) : Serializable {
    /**
     * DateTime(long) uses the default zone, so all formatting and calendar checks use the zone
     * that was active when this instance was built.
     */
    val dateTime = DateTime(millis)

    /**
     * Shows the instant to the millisecond, then the raw millis in brackets, so log readers get
     * both forms.
     */
    fun toDetailedString(): String = "${formatPattern("yyyy-MM-dd HH:mm:ss:SSS")} [$millis]"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SupertextTime) return false
        return this.millis == other.millis
    }

    override fun hashCode(): Int {
        // Folds the high 32 bits into the low 32 bits, as Long.hashCode does, so the hash matches
        // equals on millis.
        return (millis xor (millis ushr 32)).toInt()
    }

    fun formatPattern(pattern: String?): String {
        return dateTime.toString(pattern, Locale.getDefault())
    }

    val epochSeconds: Long
        get() = millis / 1000

    fun formatRelativeDate(context: Context): String {
        if (isWithinLastWeek()) {
            if (isYesterday()) {
                val yesterday = context.getString(R.string.yesterday)
                // Lowercases the whole string, so the localized word for yesterday is lowercased
                // too.
                return "$yesterday ${formatPattern("HH:mm")}".lowercase(Locale.getDefault())
            } else if (isToday()) {
                return formatPattern("HH:mm")
            } else {
                return formatPattern("EEEE HH:mm")
            }
        } else {
            // Older than a week: the year is shown only when it differs from the current calendar
            // year.
            val pattern: String = if (isSameYear()) {
                "d MMMM"
            } else {
                "d MMMM, yyyy"
            }
            return formatPattern(pattern)
        }
    }

    /**
     * Returns formatted string showing day label
     * if from today only time
     * if from yesterday only "yesterday"
     * if from last week day of the week e.g Monday
     * else month and day formatted date only
     */
    fun formatDayLabel(context: Context): String {
        return if (isToday()) {
            formatPattern("HH:mm")
        } else if (isYesterday()) {
            val yesterday = context.getString(R.string.yesterday)
            // capitalize uppercases only the first character of the localized word.
            yesterday.capitalize()
        } else if (isWithinLastWeek()) {
            formatPattern("EEE").capitalize()
        } else {
            if (isSameYear()) {
                // Uses the short month and a zero-padded day, such as "Mar 05". formatRelativeDate
                // uses the full month with an unpadded day instead.
                formatPattern("MMM dd")
            } else {
                formatPattern("MMM dd, yyyy")
            }
        }
    }

    fun isYesterday(): Boolean {
        // Subtracts one day in this instance's own zone, so both calendar dates come from the same
        // zone before they are compared.
        val otherDateTime = DateTime.now().withZone(dateTime.zone).minusDays(1)
        val otherDate = LocalDate(otherDateTime)
        val ownDate = LocalDate(dateTime)
        return ownDate == otherDate
    }

    fun isToday(): Boolean {
        val otherDateTime = DateTime.now().withZone(dateTime.zone)
        val otherDate = LocalDate(otherDateTime)
        val ownDate = LocalDate(dateTime)
        return ownDate == otherDate
    }

    fun isSameYear(): Boolean {
        val otherDateTime = DateTime.now().withZone(dateTime.zone)
        val otherDate = LocalDate(otherDateTime)
        val ownDate = LocalDate(dateTime)
        return ownDate.year == otherDate.year
    }

    /**
     * The window is measured in calendar days in this zone, not as a fixed 168 hours. isAfter is
     * strict, so an instant exactly seven days back is excluded.
     */
    fun isWithinLastWeek(): Boolean {
        val otherDateTime = DateTime
            .now()
            .withZone(dateTime.zone)
            .minusDays(7)
            .toInstant()
        return dateTime.isAfter(otherDateTime)
    }

    fun formatRelativeDateTime(context: Context): String {
        if (isWithinLastWeek()) {
            if (isYesterday()) {
                val yesterday = context.getString(R.string.yesterday)
                return "${yesterday.capitalize()} ${formatPattern("HH:mm")}"
            } else if (isToday()) {
                val today = context.getString(R.string.today)
                return today.capitalize() + " ${formatPattern("HH:mm")}"
            } else {
                return formatPattern("EEEE HH:mm")
            }
        } else {
            val pattern: String = if (isSameYear()) {
                "d MMMM"
            } else {
                "d MMMM, yyyy"
            }
            return formatPattern(pattern)
        }
    }

    companion object {
        /**
         * toLogString treats millis 0 as a sentinel and prints NoTime.
         */
        val NO_TIME = SupertextTime(0L)

        fun now(): SupertextTime {
            return SupertextTime(System.currentTimeMillis())
        }

        fun fromSeconds(epochSeconds: Long): SupertextTime {
            return SupertextTime(epochSeconds * 1_000)
        }

        fun nowWithServerOffset(): SupertextTime {
            // Looks up LastWsPing in Koin's global container, so Koin must be started with that
            // definition before this is called.
            val queue: LastWsPing = GlobalContext.get().get()
            val pingApi = queue.ping
            // The delta is simply added to the local clock: a local reading of 1_000_000 with a
            // delta of 2_500 gives 1_002_500.
            return SupertextTime(millis = System.currentTimeMillis() + pingApi.serverDeltaTime)
        }
    }

    fun toLogString(): String {
        return if (millis == 0L) {
            "NoTime ($millis ms)"
        } else {
            // A new formatter is built on each call, so no SimpleDateFormat instance is shared
            // between callers. The pattern prints the instant twice, once readable and once as a
            // numeric date.
            val df = SimpleDateFormat("MMMM d, HH:mm:ss:SSS - yyyy-MM-dd", Locale.getDefault())
            "[ms:" + millis + "][" + df.format(millis) + "]"
        }
    }
}
