/*
 * Once a date is picked, opens a 24-hour time picker preset to the calendar's hour and minute,
 * handing the picked year, month and day, with the fragment and message, to
 * MessageTimeSetListener.
 */
package se.elvivel.android.ui.favorite

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.widget.DatePicker
import se.elvivel.android.domain.message.Message
import se.elvivel.android.imagesviewer.MessageTimeSetListener
import java.util.Calendar

class ReminderDateSetListener(
    private val fragment: BaseMessageListFragment,
    private val message: Message,
    private val calendar: Calendar
) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        val timePickerDialog = TimePickerDialog(
            fragment.requireContext(),
            MessageTimeSetListener(fragment, message, year, month, dayOfMonth, 2),
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            true
        )
        timePickerDialog.show()
    }
}
