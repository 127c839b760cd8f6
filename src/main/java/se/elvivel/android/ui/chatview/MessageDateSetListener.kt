/*
 * Second step of picking a date and time for a message: once a date is chosen, it opens a 24-hour
 * time picker prefilled from calendar's hour and minute and hands the date, the message and action
 * 1 to MessageTimeSetListener.
 */
package se.elvivel.android.ui.chatview

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.widget.DatePicker
import java.util.Calendar
import se.elvivel.android.domain.message.Message
import se.elvivel.android.imagesviewer.MessageTimeSetListener

class MessageDateSetListener(val activity: ChatViewActivity,
							 val message: Message,
							 val calendar: Calendar) : DatePickerDialog.OnDateSetListener {
	override fun onDateSet(
		dateView: DatePicker?,
		year: Int,
		month: Int,
		dayOfMonth: Int
	) {
		with(activity) {
			val mTimePicker = TimePickerDialog(
				this, 
				MessageTimeSetListener(this, message, year, month, dayOfMonth, 1),
				calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], true)
			mTimePicker.show()
		}
	}
}
