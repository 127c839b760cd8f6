/*
 * Feeds ViewPager2 one page per message, building a video page or an image page that carries the
 * message and any channel data in its arguments. Item ids are message ids, so saved page state
 * follows messages rather than positions.
 */
package se.elvivel.android.imagesviewer

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import se.elvivel.android.domain.message.Message

class VisualizerFragmentAdapter constructor(
    mediaVisualizerFragment: MediaVisualizerFragment,
    private val messages: List<Message>,
    private val enableDoodle: Boolean,
    private val channelInformation: Message.ChannelData?
) : FragmentStateAdapter(mediaVisualizerFragment.childFragmentManager, mediaVisualizerFragment.lifecycle) {
    override fun getItemCount(): Int {
        return messages.size
    }

    override fun containsItem(itemId: Long): Boolean {
        // This rebuilds the id list on every call, so its cost grows linearly with the number of
        // messages.
        return messages.map { message -> message.messageIds.id }.contains(itemId)
    }

    override fun createFragment(position: Int): Fragment {
        // Only image pages receive the enable_doodle flag.
        return if (messages[position].hasVideoAttachment()) {
            VideoVisualizerFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("message", messages[position])
                    // When there is no channel data, the key is left out rather than stored as
                    // null.
                    channelInformation?.let {
                        putParcelable("channel_information", it)
                    }
                }
            }
        } else {
            ImageVisualizerFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("message", messages[position])
                    putBoolean("enable_doodle", enableDoodle)
                    channelInformation?.let {
                        putParcelable("channel_information", it)
                    }
                }
            }
        }

    }

    /**
     * Two messages sharing an id would map to one saved fragment state.
     */
    override fun getItemId(position: Int): Long {
        return messages[position].messageIds.id
    }
}
