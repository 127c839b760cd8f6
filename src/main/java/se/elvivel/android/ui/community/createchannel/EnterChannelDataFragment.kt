/*
 * Collects the title, description and avatar for a new channel and hands them to a
 * CreateChannelViewModel that is shared through Koin's sharedViewModel, so other screens of the
 * same activity see the same state. Input flows into the view model through validation flows and
 * the image-selection callback. LiveData from the view model drives what the screen shows: button
 * enablement, the avatar image, the loading state, error toasts, dismissal and navigation to the
 * created channel.
 */
package se.elvivel.android.ui.community.createchannel

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.core.view.setPadding
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.mitarix.utils.dpToPx
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.postUnitEvent
import se.mitarix.utils.showToastResId
import se.elvivel.android.R
import se.elvivel.android.app.stripUnsupportedCharacters
import se.elvivel.android.databinding.FragmentEnterChannelDataBinding
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.ChatViewActivity
import se.elvivel.android.ui.common.BaseFragment
import se.elvivel.android.ui.common.pickavatar.CommunityImageSelectionListener
import se.elvivel.android.ui.common.pickavatar.SourcePick
import se.elvivel.android.util.extensions.validationFlow
import java.io.File

class EnterChannelDataFragment : BaseFragment(R.layout.fragment_enter_channel_data),
    CommunityImageSelectionListener {

    val viewBinding by viewBinding(FragmentEnterChannelDataBinding::bind)
    val viewModel: CreateChannelViewModel by sharedViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        arguments?.let {
            // The `!!` throws when arguments exist but lack "community_id"; when there are no
            // arguments at all, communityId is left unset.
            viewModel.communityId = it.getString("community_id")!!
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).let {
            it.setSupportActionBar(viewBinding.toolbar.toolbarView)
            it.supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
                setHomeButtonEnabled(true)
                setHomeAsUpIndicator(R.drawable.ic_close)
            }
        }
        viewBinding.toolbar.setNavigationOnClickListener {
            // `!= true` also lets a null loading value through, so closing works before loading
            // has ever been posted; closing is blocked only while loading is true.
            if (viewModel.loading.value != true) {
                viewModel.dismissEvent.postUnitEvent()
            }
        }
        viewModel.errorEvent.observe(viewLifecycleOwner, EventObserver {
            activity?.showToastResId(it)
        })
        viewBinding.avatar.setOnClickListener(EnterChannelDataClickListener(this, 0))
        viewBinding.avatar.avatarView.setImageResource(R.drawable.ic_camera_white)
        // The camera placeholder gets 25dp of padding; the avatarUrl observer below resets it to 0
        // so a loaded image fills the view.
        viewBinding.avatar.avatarView.setPadding(25.dpToPx(requireContext()))
        viewBinding.createButton.setOnClickListener(EnterChannelDataClickListener(this, 1))
        viewModel.createButtonEnabled.observe(viewLifecycleOwner) {
            viewBinding.createButton.isEnabled = it
        }
        viewModel.avatarUrl.observe(viewLifecycleOwner) {
            viewBinding.avatar.avatarView.setPadding(0)
            viewBinding.avatar.loadAvatarByChatType(requireContext(), 2, it)
        }
        viewModel.loading.observe(viewLifecycleOwner) {
            // Loading hides the form and the create button and shows the progress bar instead;
            // false reverses all three.
            viewBinding.scrollViewContainer.isVisible = !it
            viewBinding.createButton.isVisible = !it
            viewBinding.loaderProgressBar.isVisible = it
        }
        viewModel.dismissEvent.observe(viewLifecycleOwner, EventObserver {
            activity?.finish()
        })
        viewModel.channelCreated.observe(viewLifecycleOwner, EventObserver {
            // The event's oldId is wrapped in a ChatID, and its channelId goes into ChannelData to
            // open the new channel in the chat screen.
            activity?.finish()
            ChatViewActivity.start(
                requireActivity(), ChatID(it.oldId),
                Message.ChannelData(it.channelId, null)
            )
        })
        viewModel.apply {
            listenFields(
                viewBinding.textInputChannelTitle.validationFlow(
                    getString(R.string.min_length_error_emoji)
                ) {
                    // The title is measured after stripUnsupportedCharacters, so characters
                    // removed there do not count toward the minimum of 3.
                    it.stripUnsupportedCharacters().length >= 3
                },
                viewBinding.textInputChannelDescription.validationFlow(
                    getString(
                        R.string.min_length_error,
                        5.toString()
                    )
                ) {
                    // The description is checked raw: "abcd" (4) fails and "abcde" (5) passes,
                    // matching the 5 passed into the error message.
                    it.length >= 5
                }
            )
        }
    }

    override fun onCommunityImageSelected(resultFile: File, sourcePick: SourcePick) {
        // Forwards the picked file and its source unchanged to the view model.
        viewModel.onImageSelected(resultFile, sourcePick)
    }

    companion object
}
