/*
 * Shows a list of messages as swipeable full-screen pages in a ViewPager2, with a toolbar counter
 * title. onCreate reads the list, the message to open, the doodle flag and the channel data from
 * the arguments, and posts them as one event on the view model. onViewCreated observes that event
 * to build the adapter and jump to the starting page. While the view exists the status bar is
 * black; onDestroyView restores it.
 */
package se.elvivel.android.imagesviewer

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.applyStatusBarColor
import se.mitarix.utils.hideKeyboardFromFragment
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentImagesListViewerBinding
import se.elvivel.android.domain.message.ListMessages
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.common.BaseFragment

class MediaVisualizerFragment : BaseFragment(R.layout.fragment_images_list_viewer) {

    companion object

    private val viewModel by viewModel<MediaVisualizerViewModel>()
    val viewBinding by viewBinding(FragmentImagesListViewerBinding::bind)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { argument ->
            viewModel.apply {
                // The cast has no null check, so a missing "messages_list" argument throws here.
                messages = argument.getSerializable("messages_list") as ListMessages

                // Clears any earlier title; onPageSelected sets the real one once a page is
                // selected.
                pageTitle.postValue("")
                val displayMessage = argument.getSerializable("display_message") as Message?

                // Keep the restored page unless none was selected yet
                var pos = currentPosition
                // indexOf returns -1 if the message is not in the list, and that value is passed
                // on as is; opening the third message with currentPosition 0 gives pos 2.
                if (currentPosition == 0 && displayMessage != null) {
                    pos = messages.messages.indexOf(displayMessage)
                }

                // Doodle support is on when the argument is absent.
                var enableDoodle = argument.getBoolean("enable_doodle_image", true)
                var channelData = argument.getParcelable<Message.ChannelData>("channel_information")

                // Posted before the view exists; the EventObserver in onViewCreated receives it
                // once it subscribes.
                imagesListEvent.postEvent(MediaVisualizerViewModel.ImagesList(messages, pos, enableDoodle, channelData))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Puts back the primary dark colour that onViewCreated replaced with black.
        activity?.window?.applyStatusBarColor(ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.window?.applyStatusBarColor(Color.BLACK)

        hideKeyboardFromFragment()

        viewBinding.toolbar.apply {
            setNavigationIcon(R.drawable.ic_close_black_24dp)
            // Closing goes through the view model's event, so finish versus pop is decided in one
            // observer.
            setNavigationOnClickListener { viewModel.closeEvent.postEvent(Unit) }
        }

        viewModel.apply {
            imagesListEvent.observe(viewLifecycleOwner, EventObserver { list ->
                viewBinding.pager.adapter = VisualizerFragmentAdapter(this@MediaVisualizerFragment, list.images.messages, list.enableDoodle, list.channelData)
                // false jumps straight to the start page with no scroll animation.
                viewBinding.pager.setCurrentItem(list.position, false)
            })

            closeEvent.observe(viewLifecycleOwner, EventObserver {
                // Inside ImagesViewerActivity the whole activity is finished; in any other host
                // only the back stack is popped.
                if (activity is ImagesViewerActivity) {
                    activity?.finish()
                } else {
                    activity?.supportFragmentManager?.popBackStack()
                }
            })

            pageTitle.observe(viewLifecycleOwner) { title -> viewBinding.toolbar.title = title }

            // imageState sets toolbar visibility both ways, while imageEvent can only show it, and
            // only on true.
            bridge.imageState.observe(viewLifecycleOwner) { isVisible -> viewBinding.toolbar.isVisible = isVisible }
            bridge.imageEvent.observe(viewLifecycleOwner) { isVisible -> if (isVisible == true) viewBinding.toolbar.isVisible = true }
        }

        viewBinding.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                viewModel.apply {
                    currentPosition = position
                    // A single message gets no counter title; with 5 messages, position 1 is shown
                    // as 2 of 5.
                    if (messages.messages.size > 1) {
                        pageTitle.postValue(resourceProvider.getFormattedString(R.string.image_visualizer_pager_title, (position + 1), messages.messages.size))
                    }
                }
            }
        })
    }
}
