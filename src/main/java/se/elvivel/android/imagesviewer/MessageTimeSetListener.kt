/*
 * Turns a picked date and time into a Joda DateTime and passes it, with the message, to
 * onCustomTimePicked on one of three screens' view models. kind decides what target is cast to: 0
 * gives SingleMediaVisualizerFragment, 1 gives ChatViewActivity, and any other kind gives
 * BaseMessageListFragment.
 */
package se.elvivel.android.imagesviewer

import android.app.TimePickerDialog
import android.widget.TimePicker
import org.joda.time.DateTime
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.ChatViewActivity
import se.elvivel.android.ui.favorite.BaseMessageListFragment

class MessageTimeSetListener(
    private val target: Any,
    private val message: Message,
    private val year: Int,
    private val month: Int,
    private val dayOfMonth: Int,
    private val kind: Int
) : TimePickerDialog.OnTimeSetListener {
    /**
     * The date picker gives a zero-based month, while DateTime takes 1 to 12. That is why month +
     * 1 is used: March arrives as 2 and becomes 3.
     */
    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        when(kind) {
            // SingleMediaVisualizerFragment:
            0 -> (target as SingleMediaVisualizerFragment).messageActionViewModel
                .onCustomTimePicked(message, DateTime(year, month + 1, dayOfMonth, hourOfDay, minute))
            // ChatViewActivity:
            1 -> (target as ChatViewActivity).messageActionViewModel
                .onCustomTimePicked(message, DateTime(year, month + 1, dayOfMonth, hourOfDay, minute))
            // BaseMessageListFragment:
            else -> (target as BaseMessageListFragment).messageActionViewModel
                .onCustomTimePicked(message, DateTime(year, month + 1, dayOfMonth, hourOfDay, minute))
        }
    }
}
