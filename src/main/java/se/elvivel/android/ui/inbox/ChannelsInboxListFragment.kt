/*
 * Shows a community's channels and chats in two lists, with a header holding a cover image, role
 * text and description. All of it is fed by `ChannelsInboxListViewModel`. Item clicks from the
 * adapters go to the view model, which sends them back as one-shot events. The fragment then
 * passes those events to the host activity through `ChannelsListFragmentListener`. The host is
 * checked in `onAttach`, the adapters are built in `onCreate`, and they are bound to views and
 * observers in `onViewCreated`.
 */
package se.elvivel.android.ui.inbox

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.observeFragment
import se.mitarix.utils.livedata.observeWithoutAction
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentChannelsInboxBinding
import se.elvivel.android.domain.chatheader.ChatHeader
import se.elvivel.android.ui.common.BaseFragment
import se.elvivel.android.ui.common.image.SupertextImageRequest
import se.elvivel.android.ui.community.page.CommunityPageActivity

/**
 * Passes itself to both adapters, so their item callbacks arrive at `onChatClicked` and
 * `onChatSelected`.
 */
class ChannelsInboxListFragment : BaseFragment(R.layout.fragment_channels_inbox),
  ChannelsListInteractionListener, InboxChatListAdapter.InboxAdapterInteractionListener {

  private val viewBinding by viewBinding(FragmentChannelsInboxBinding::bind)
  private val viewModel: ChannelsInboxListViewModel by viewModel()
  private lateinit var channelsAdapter : ChannelsInboxListAdapter
  private lateinit var communityAdapter: InboxChatListAdapter
  private lateinit var listener: ChannelsListFragmentListener
  /**
   * Goes through the view model instead of the listener; the result comes back as
   * `chatHeaderClickedEvent`.
   */
  override fun onChatClicked(chat: ChatHeader) {
    viewModel.onChatHeaderClicked(chat)
  }

  /**
   * A long press comes back as `chatHeaderLongClickedEvent`, which is observed below.
   */
  override fun onChatSelected(chat: ChatHeader) {
    viewModel.onChatChannelHeaderLongClicked(chat)
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Fails at attach time, so the `lateinit` listener is always set before any event observer
    // uses it.
    if (context !is ChannelsListFragmentListener) {
      throw ClassCastException("$context must implement ChannelsListFragmentListener")
    }
    this.listener = context
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setHasOptionsMenu(true)
    // With arguments present but no "chat_id" key, `getLong` yields 0; only missing arguments give
    // null.
    val chatId = arguments?.getLong("chat_id")
    viewModel.setCommunityIdWithFallbackTask(chatId)
    // Built in `onCreate` so they outlive view recreation; `PREVENT_WHEN_EMPTY` delays scroll
    // restoration until a list has items.
    channelsAdapter = ChannelsInboxListAdapter(requireContext(), this).apply {
      stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
    }
    communityAdapter = InboxChatListAdapter(requireContext(), this).apply {
      stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
    }

  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    viewBinding.channelItemRV.layoutManager = LinearLayoutManager(viewBinding.channelItemRV.context)
    viewBinding.channelItemRV.adapter = channelsAdapter
    viewBinding.communityItemRV.layoutManager = LinearLayoutManager(viewBinding.communityItemRV.context)
    viewBinding.communityItemRV.adapter = communityAdapter
    viewModel.observeCommunityData().observeWithoutAction(this)
    viewModel.channelHeadersList.observeFragment(this) {
        channelsAdapter.submitList(it)
    }

    viewModel.chatHeadersList.observeFragment(this) {
        communityAdapter.submitList(it)
    }

    viewModel.menuEvent.observe(viewLifecycleOwner, EventObserver {
      listener.onNewChannelClicked()
    })

    viewModel.chatHeaderLongClickedEvent.observe(viewLifecycleOwner, EventObserver {
      // The explicit cast throws `ClassCastException` if the event payload is not a `ChatHeader`.
      listener.onChatHeaderLongClicked(it as ChatHeader)
    })

    viewModel.chatHeaderClickedEvent.observe(viewLifecycleOwner, EventObserver {
      listener.onChatHeaderClicked(it as ChatHeader)
    })

    viewModel.coverImageEvent.observe(viewLifecycleOwner, EventObserver {
        // Makes the request round before loading the image into `imgCover`.
        val options = SupertextImageRequest.fromFragment(this, it).apply {
          options.makeRound()
        }
        options.loadIntoView(viewBinding.imgCover)
    })

    viewModel.subtitleEvent.observe(viewLifecycleOwner, EventObserver {
      viewBinding.communityRole.text = it
    })

    viewModel.descriptionEvent.observe(viewLifecycleOwner, EventObserver {
      viewBinding.communityDescription.text = it
    })

    viewModel.openCommunityPageEvent.observe(viewLifecycleOwner, EventObserver {
      CommunityPageActivity.start(requireActivity(), it, null)
    })
    // The root and the image button share one listener class; only the integer argument tells them
    // apart.
    viewBinding.root.setOnClickListener(ChannelsInboxClickListener(this, 0))
    viewBinding.imageButton.setOnClickListener(ChannelsInboxClickListener(this, 1))
  }

  companion object

}
