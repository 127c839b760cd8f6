/*
 * Shows a date picker that starts at today so a reminder can be set on a message; the picked date
 * goes to ReminderDateSetListener along with the message and the same Calendar.
 */
package se.elvivel.android.ui.favorite

import android.app.DatePickerDialog
import java.util.Calendar
import se.elvivel.android.domain.message.Message

internal class PickReminderDateHandler(private val fragment: BaseMessageListFragment) : (Message) -> Unit {
    override fun invoke(message: Message) {
        val now = Calendar.getInstance()
        val dialog = DatePickerDialog(
            fragment.requireContext(),
            ReminderDateSetListener(fragment, message, now),
            now.get(Calendar.YEAR),
            now.get(Calendar.MONTH),
            now.get(Calendar.DAY_OF_MONTH)
        )

        // Setting the minimum to now blocks past dates.
        dialog.datePicker.minDate = now.timeInMillis
        dialog.show()
    }
}
