package se.elvivel.android.ui.community.page

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.NotNullObserver
import se.mitarix.utils.livedata.call
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentAnnouncementsMessagesBinding
import se.elvivel.android.domain.message.Message
import se.elvivel.android.repository.ReactionUsers
import se.elvivel.android.ui.chatview.ReactionPopUp
import se.elvivel.android.ui.chatview.messageslist.adapter.ActionModeEmptyController
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.ui.chatview.messageslist.adapter.RecyclerViewIdKeyProvider
import se.elvivel.android.ui.favorite.BaseMessageListFragment
import se.elvivel.android.ui.favorite.MessageListAdapter
import se.elvivel.android.ui.inbox.ChatDetailsLookup

class CommunityAnnouncementsFragment : BaseMessageListFragment(R.layout.fragment_announcements_messages) {

    private val viewModel: CommunityAnnouncementsViewModel by viewModel()
    private val viewBinding by viewBinding(FragmentAnnouncementsMessagesBinding::bind)

    private lateinit var announcementsAdapter: MessageListAdapter

    private var selectionTracker: SelectionTracker<Long>? = null

    private val actionModeChatController by lazy {
        ActionModeEmptyController { viewModel.onActionModeDestroyed() }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The tracker is built in onViewCreated, which runs before this, so a saved selection can
        // be restored here; if no tracker exists, nothing is restored.
        selectionTracker?.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the selection under the tracker's id so onActivityCreated can read it back after
        // recreation.
        selectionTracker?.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        announcementsAdapter = MessageListAdapter(this, requireContext())
        // Holds back scroll-position restoration until the list has rows, so a restored position
        // is not spent on the empty adapter before the announcements arrive.
        announcementsAdapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY

        viewBinding.listMessages.adapter = announcementsAdapter
        viewBinding.listMessages.layoutManager = LinearLayoutManager(requireContext())

        // The "channel_data" argument is required; without it this throws a NullPointerException.
        val channelData: Message.ChannelData = arguments?.getParcelable<Message.ChannelData>("channel_data")!!

        // Only on first creation; after recreation the view model already holds its state, so this
        // is not repeated.
        if (savedInstanceState == null) {
            viewModel.onCreated(channelData)
        }

        viewBinding.readMore.setOnClickListener {
            viewModel.onReadMoreClicked()
        }

        // Keys are Long row ids; the id string names this selection in saved state and must differ
        // from any other tracker in the same saved state.
        val tracker = SelectionTracker.Builder(
            "community_announcements_selection",
            viewBinding.listMessages,
            RecyclerViewIdKeyProvider(viewBinding.listMessages),
            ChatDetailsLookup(viewBinding.listMessages),
            StorageStrategy.createLongStorage()
        ).withSelectionPredicate(
            announcementsAdapter.selectionPredicate()
        ).build().apply {
            announcementsAdapter.selectionTracker = this

            addObserver(object : SelectionTracker.SelectionObserver<Long>() {
                override fun b() {
                    val hasSelection = isActionModeActive()
                    viewModel.onSelectionChanged(
                        announcementsAdapter.getChatDataForIds(selection.toList()),
                        hasSelection
                    )
                }

                override fun d() {
                    viewModel.pendingNotify = true
                }
            })
        }

        selectionTracker = tracker

        viewModel.readMoreText.observe(viewLifecycleOwner, NotNullObserver { headerText ->
            headerText?.let { viewBinding.readMore.text = headerText }
            // The header is hidden whenever there is no text to show.
            viewBinding.readMore.isVisible = headerText != null
        })

        viewModel.getAnnouncementsMessages(channelData).observe(viewLifecycleOwner) { announcements ->
            announcementsAdapter.messages = (announcements)
            announcementsAdapter.settings = MessageListAdapter.AdapterSettings(
                showAvatar = false,
                showMessageReactions = false,
                showTimestampBubble = true,
                showCheckMarks = false,
                showResendSpinner = false,
                enableHeaders = true,
            )
            announcementsAdapter.differ.submitList(announcementsAdapter.toRows(announcements), null)
        }

        viewModel.showReactionsPopup.observe(viewLifecycleOwner, EventObserver { message: Message ->
            // Position of the message's row, or -1 when it is not in the list
            val index = announcementsAdapter.differ.currentList.indexOfFirst { row ->
                row.id == message.messageIds.id
            }
            // findViewByPosition gives null for -1 or for a row not laid out on screen, so the
            // popup is then skipped.
            viewBinding.listMessages.layoutManager?.findViewByPosition(index)?.let { view ->
                val root = ReactionPopUp(
                    context = requireContext(),
                    onReactionSelected = { reaction: String ->
                        viewModel.finishActionMode.call()
                        (activity as CommunityPageActivity).addReactionToMessage(message, reaction)
                    }
                )
                root.show(view, viewBinding.listMessages, message)
            }
        })

        viewModel.actionModeState.observe(viewLifecycleOwner) { state ->
            actionModeChatController.onActionModeStateChanged(state)
        }

        viewModel.showEmptyState.observe(viewLifecycleOwner, NotNullObserver { isEmpty ->
            viewBinding.imageEmpty.isVisible = isEmpty
            viewBinding.emptyText.isVisible = isEmpty
        })
    }

    /**
     * Left empty so this fragment adds no menu items.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Do not create the menu.
    }

    override fun onSearchOpened() {
        // Do nothing.
    }

    override fun onSearchClosed() {
        // Do nothing.
    }

    override fun onSearchQueryChanged(query: String) {
        // Do nothing.
    }

    override fun onChatClicked(messageId: Long, cid: String?) {
        val communityPageViewModel = (activity as CommunityPageActivity).viewModel
        communityPageViewModel.openChat(messageId = messageId, cid = cid)
    }

    override fun onReactionClicked(message: Message, reactionUsers: ReactionUsers) {
        (activity as CommunityPageActivity).addReactionToMessage(
            message,
            reactionUsers.unicode
        )
    }

    override fun onAvatarClicked(row: MessageRowChatBubble, message: Message?) {
        val communityPageViewModel = (activity as CommunityPageActivity).viewModel
        communityPageViewModel.openChat(
            messageId = communityPageViewModel.communityDbJoin!!.community.id,
            cid = null
        )

    }

    companion object
}
