/*
 * Routes one LiveData value to the carousel menu fragment's views, with position choosing the
 * target: 0 submits a media list to the adapter's differ, 1 sets the value text, 2 the see-all
 * button, and any other number the media strip, each of these getting a Boolean passed to
 * setVisibleOrGone.
 */
package se.elvivel.android.ui.attachmenthistory.menu

import androidx.lifecycle.Observer

import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.repository.Repository

internal class MediaCarouselMenuObserver(
    private val fragment: MediaCarouselMenuFragment,
    private val position: Int,
) : Observer<Any?> {
    /**
     * The casts are unchecked, so each position must be paired with LiveData of the matching type,
     * or a ClassCastException is thrown here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(o: Any?) {
        when (position) {
            0 -> {
                val messagesAndChatData = o as List<Repository.MessageAndChatData>
                fragment.mediaCarouselAdapter.differ.submitList(messagesAndChatData, null)
            }
            1 -> {
                val visible = o as Boolean
                fragment.viewBinding.valueTextView.setVisibleOrGone(visible)
            }
            2 -> {
                val visible = o as Boolean
                fragment.viewBinding.seeAllButton.setVisibleOrGone(visible)
            }
            else -> {
                val visible = o as Boolean
                fragment.viewBinding.mediaRecyclerView.setVisibleOrGone(visible)
            }
        }
    }
}
