/*
 * Handles a reminder option picked for a message. It refuses once 30 or more future reminders
 * exist. Otherwise it either schedules a reminder at a fixed offset from now or asks the UI to
 * open a date picker.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.R
import java.util.concurrent.TimeUnit

import org.joda.time.DateTime
import org.joda.time.MutableDateTime

import se.mitarix.utils.livedata.Event
import se.elvivel.android.domain.message.Message

internal suspend fun MessageActionViewModel.reminderOptionClick(
    selectedOption: MessageActionViewModel.ReminderDialogOption,
    message: Message
) {
    val dateTime = DateTime.now().millis

    // Counts reminders due after the current time. At 30 or more it reports a limit error and
    // tracks it instead of adding a reminder.
    if (reminders.repository.getListFutureReminderMessages(dateTime).size >= 30) {

        errorMessages.value = Event(resourceProvider.getString(R.string.reminder_limit_reached))

        // Tracking
        statsTracker.trackEvent("reminder_limit_reached")
    } else {
       when(selectedOption) {
           is MessageActionViewModel.ReminderDialogOption.TimeReminder -> {
               val reminderAt = MutableDateTime.now()
               // The offset is converted to seconds before being added to the current time; for
               // example, amount 2 with HOURS gives 7200.
               val tm = TimeUnit.SECONDS.convert(selectedOption.amount.toLong(), selectedOption.timeUnit)
               reminderAt.addSeconds(tm.toInt())
               val dateTim = reminderAt.toDateTime()
               reminders.addReminderForMessage(
                   message,
                   dateTim
               ).also {
                   // Tracking
                   statsTracker.trackEvent("reminder_add")
               }
               // Returning here skips the date picker that every other option opens.
               return
           }
           else -> reminderDatePickerEvent.value = Event(message)
       }
    }

}
