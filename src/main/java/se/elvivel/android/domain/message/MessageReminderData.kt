/*
 * Serializable wrapper around a reminder DateTime; equality and hash depend only on that time.
 */
package se.elvivel.android.domain.message

import java.io.Serializable

import org.joda.time.DateTime

class MessageReminderData(val reminderTime: DateTime) : Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact class, so a subclass instance never equals this one, even with the
        // same time.
        if (other?.javaClass != MessageReminderData::class.java) return false

        other as MessageReminderData

        return reminderTime == other.reminderTime
    }

    override fun hashCode() = reminderTime.hashCode()
}
