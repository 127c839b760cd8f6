/*
 * Shows a channel's announcements in a RecyclerView and forwards long-press selections and
 * reaction taps to the view model and host activity. The fragment reads the channel from its
 * arguments, starts the view model once, then observes three LiveData streams for the header
 * warning, the message list and the empty state. A SelectionTracker keyed by Long ids is built in
 * onViewCreated, stored in a field, and saved or restored through the instance-state hooks. The
 * action-mode, title and menu hooks from the base class are left empty.
 */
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
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentAnnouncementsMessagesBinding
import se.elvivel.android.domain.message.Message
import se.elvivel.android.repository.ReactionUsers
import se.elvivel.android.ui.chatview.messageslist.adapter.RecyclerViewIdKeyProvider
import se.elvivel.android.ui.favorite.BaseMessageListFragment
import se.elvivel.android.ui.favorite.MessageListAdapter
import se.elvivel.android.ui.favorite.MessageListAdapterSelectionPredicate
import se.elvivel.android.ui.inbox.ChatDetailsLookup

class CommunityAnnouncementsFragment : BaseMessageListFragment(R.layout.fragment_announcements_messages) {

    private val viewModel: CommunityAnnouncementsViewModel by viewModel()
    private val viewBinding by viewBinding(FragmentAnnouncementsMessagesBinding::bind)

    private lateinit var announcementsAdapter: MessageListAdapter

    /**
     * Stays null until onViewCreated builds the tracker, so the save and restore hooks skip it
     * while it is null.
     */
    private var selectionTracker: SelectionTracker<Long>? = null

    /**
     * These base-class callbacks do nothing here, so selecting rows shows no action bar or title
     * change in this fragment.
     */
    override fun hideActionMode() {}
    override fun showActionMode() {}
    override fun updateTitle(title: String) {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // By the time this callback runs, onViewCreated has already assigned the tracker, so a
        // saved selection can be restored.
        selectionTracker?.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        selectionTracker?.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        announcementsAdapter = MessageListAdapter(this, requireContext())
        // With PREVENT_WHEN_EMPTY the RecyclerView holds back its saved scroll position until the
        // adapter has items, so restoring waits for the first non-empty list.
        announcementsAdapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY

        viewBinding.listMessages.adapter = announcementsAdapter
        viewBinding.listMessages.layoutManager = LinearLayoutManager(requireContext())

        // The fragment must be created with a "channel_data" parcelable argument, or the non-null
        // assertion throws.
        val channelData: Message.ChannelData = arguments?.getParcelable<Message.ChannelData>("channel_data")!!

        // onCreated runs only on the first creation; after a configuration change the view model
        // is not started again.
        if (savedInstanceState == null) {
            viewModel.onCreated(channelData)
        }

        // Keys are Long ids saved with createLongStorage, so the selection can be written into the
        // Bundle; the adapter-based predicate decides which rows may be selected.
        val tracker = SelectionTracker.Builder(
            "community_announcements_selection",
            viewBinding.listMessages,
            RecyclerViewIdKeyProvider(viewBinding.listMessages),
            ChatDetailsLookup(viewBinding.listMessages),
            StorageStrategy.createLongStorage()
        ).withSelectionPredicate(
            MessageListAdapterSelectionPredicate(announcementsAdapter)
        ).build().apply {
            announcementsAdapter.selectionTracker = this

            addObserver(object : SelectionTracker.SelectionObserver<Long>() {
                override fun onSelectionChanged() {
                    val hasSelection = isActionModeActive()
                    // LinkedHashSet keeps the tracker's selection order when ids are mapped to
                    // chat data, and hasSelection tells the view model whether selection mode is
                    // active.
                    viewModel.onSelectionChanged(
                        announcementsAdapter.getChatDataForIds(LinkedHashSet(selection.toList())),
                        hasSelection
                    )
                }

                override fun onSelectionRestored() {
                    // A restored selection only sets this flag on the view model and does not pass
                    // the selected items on.
                    viewModel.pendingNotify = true
                }
            })
        }

        selectionTracker = tracker

        viewModel.limitWarning.observe(viewLifecycleOwner) { headerText ->
            headerText?.let { viewBinding.readMore.text = headerText }
            viewBinding.readMore.isVisible = headerText != null
        }

        viewModel.getAnnouncementsMessages(channelData).observe(viewLifecycleOwner) { announcements ->
            announcementsAdapter.messages = announcements
            announcementsAdapter.adapterSettings = MessageListAdapter.AdapterSettings(
                showMessageReminderInfo = false,
                showGroupNames = false,
                forceReceivedLayout = false,
                showSenderInfo = false,
                showPinnedBy = false,
                showMessageDate = true
            )
            // Messages and settings are assigned before the bubble rows are built and handed to
            // the differ for comparison.
            announcementsAdapter.differ.submitList(announcementsAdapter.createBubbleRows(announcements))
        }

        viewModel.emptyState.observe(viewLifecycleOwner) { isEmpty ->
            viewBinding.imageEmpty.isVisible = isEmpty
            viewBinding.emptyText.isVisible = isEmpty
        }
    }

    /**
     * The empty override keeps this fragment from adding any menu items.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Do not create the menu.
    }

    /**
     * The host must be a CommunityPageActivity, or the cast throws; only the reaction's unicode
     * value is passed on.
     */
    override fun onReactionClick(row: Message, reactionUser: ReactionUsers) {
        (activity as CommunityPageActivity).reactToMessage(row, reactionUser.unicode)
    }

    companion object
}
