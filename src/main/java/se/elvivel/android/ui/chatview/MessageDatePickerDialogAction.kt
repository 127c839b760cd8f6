package se.elvivel.android.ui.chatview

import android.app.DatePickerDialog
import java.util.Calendar
import se.elvivel.android.domain.message.Message

/** Shows a date picker dialog and creates reminder for message. */
internal class MessageDatePickerDialogAction(
    private val activity: ChatViewActivity,
) : (Message) -> Unit {
    override fun invoke(message: Message) {
        // One calendar, set to now, seeds the picker, its minimum date and the listener.
        val calendar = Calendar.getInstance()

        val dateSetListener = MessageDateSetListener(activity, message, calendar)

        val year = calendar.get(Calendar.YEAR)
        // Calendar months are zero-based, with January as 0, and DatePickerDialog expects the
        // same.
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        DatePickerDialog(activity, dateSetListener, year, month, day)
            .apply {
                // prevent choosing a day in the past
                datePicker.minDate = calendar.timeInMillis
            }.show()
    }
}
