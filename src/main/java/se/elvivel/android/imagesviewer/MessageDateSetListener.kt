/*
 * Chains the date picker into a time picker. Once a date is set, a 24-hour TimePickerDialog opens,
 * preset to the calendar's hour and minute, and the picked date is carried forward to it.
 */
package se.elvivel.android.imagesviewer

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.widget.DatePicker
import se.elvivel.android.domain.message.Message
import java.util.Calendar

class MessageDateSetListener(
    private val fragment: SingleMediaVisualizerFragment,
    private val message: Message,
    private val calendar: Calendar
) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        // Kind 0 makes MessageTimeSetListener cast its target to SingleMediaVisualizerFragment, so
        // this fragment type has to match.
        TimePickerDialog(fragment.requireContext(),
            MessageTimeSetListener(fragment, message, year, month, dayOfMonth, 0),
            calendar[Calendar.HOUR_OF_DAY],
            calendar[Calendar.MINUTE],
            true).show()
    }
}
