/*
 * Adds a reminder for the message at the chosen time, then logs a reminder_add event without
 * parameters.
 */
package se.elvivel.android.ui.chatview

import org.joda.time.DateTime
import se.elvivel.android.domain.message.Message

internal suspend fun runCustomTimePicked(messageVm: MessageActionViewModel, message: Message, time: DateTime) {
	messageVm.reminders.addReminderForMessage(message, time)
	messageVm.statsTracker.logEvent("reminder_add", null)
}
