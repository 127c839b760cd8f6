/*
 * Pushes each LiveData value into the fragment's bottom menu. kind picks the view and the type of
 * value: 0 makes the whole menu invisible when true, 1 and 4 set the sender and the message text,
 * 2 formats a time, and 3 and above toggle the menu button and the text.
 */
package se.elvivel.android.imagesviewer

import androidx.lifecycle.Observer
import se.mitarix.utils.setVisibleOrGone
import se.mitarix.utils.setVisibleOrInvisible
import se.elvivel.android.domain.SupertextTime

class SingleMediaFragmentObserver(
    private val fragment: SingleMediaVisualizerFragment,
    private val kind: Int,
) : Observer<Any> {
    /**
     * The Boolean and time kinds cast value without a null check, so a null value throws for them.
     */
    override fun onChanged(value: Any?) {
        when(kind) {
            0 -> fragment.getBottomMenu().root.setVisibleOrInvisible(!(value as Boolean))
            1 -> fragment.getBottomMenu().messageSender.text = value as String?
            2 -> fragment.getBottomMenu().messageTime.text =
                (value as SupertextTime).format(fragment.requireContext())
            3 -> fragment.getBottomMenu().menuButton.setVisibleOrGone(value as Boolean)
            4 -> fragment.getBottomMenu().messageText.text = value as String?
            else -> fragment.getBottomMenu().messageText.setVisibleOrGone(value as Boolean)
        }
    }
}
