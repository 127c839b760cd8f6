/*
 * Shows the communities tab of the inbox: a RecyclerView of chat headers fed by the view model's
 * inbox LiveData, a suggestion box of promoted communities, and a floating action button. Items
 * are selected through a SelectionTracker keyed by Long ids, and each selection change maps the
 * selected ids back to chat headers so the view model can rebuild the action menu. The order of
 * calls matters: onCreate builds inboxAdapter, and onViewCreated gives the list its layout manager
 * and adapter before wiring the observers. setUpSelectionTracker reads both the binding and the
 * adapter, so it only works once both exist.
 */
package se.elvivel.android.ui.inbox

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.floatingactionbutton.FloatingActionButton
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.NotNullObserver
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.ui.community.page.CommunityPageActivity
import se.elvivel.android.databinding.FragmentInboxCommunitiesBinding
import se.elvivel.android.domain.chatheader.ChatsHeadersList
import se.elvivel.android.ui.chatview.messageslist.adapter.RecyclerViewIdKeyProvider
import se.elvivel.android.ui.community.channelpage.ClickActionRouter
import se.elvivel.android.ui.onboarding.OnboardingActivity

class InboxCommunitiesFragment : InboxBaseTabFragment(R.layout.fragment_inbox_communities) {

    /**
     * Bound from the fragment's view, so it is valid only while that view exists.
     */
    val viewBinding by viewBinding(FragmentInboxCommunitiesBinding::bind)

    override val floatingActionButton: FloatingActionButton
        get() = viewBinding.fabMenu

    /**
     * The same tracker goes to the adapter and to selectionTracker, and the adapter's
     * selectionPredicate decides which items can be selected.
     */
    override fun setUpSelectionTracker() {
        val overview = viewBinding.listConversation
        val keyProvider = RecyclerViewIdKeyProvider(overview)
        val detailsLookup = InboxDetailsLookup(overview)
        // Long storage matches the Long keys that RecyclerViewIdKeyProvider returns, and the
        // builder's id string keys the saved selection state.
        val storage = StorageStrategy.createLongStorage()
        val tracker = SelectionTracker.Builder(
            "inbox_selection_communities",
            overview,
            keyProvider,
            detailsLookup,
            storage
        ).withSelectionPredicate(
            inboxAdapter.selectionPredicate
        ).build().also { tracker ->
            inboxAdapter.selectionTracker = tracker
        }
        tracker.addObserver(object : SelectionTracker.SelectionObserver<Long>() {
            override fun onSelectionChanged() {
                super.onSelectionChanged()
                // The selection is copied into a LinkedHashSet, which keeps the tracker's order
                // before the adapter maps the ids to headers.
                viewModel.updateActionsMenu(
                    inboxAdapter.getSelectedChatHeaders(tracker.selection.toCollection(LinkedHashSet()))
                )
            }

            override fun onSelectionRefresh() {
                super.onSelectionRefresh()
                viewModel.isBroadcastPending = true
            }
        })
        selectionTracker = tracker
    }

    /**
     * Created in onCreate, so reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var inboxAdapter: InboxChatListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        inboxAdapter = InboxChatListAdapter(requireContext(), this).apply {
            // With PREVENT_WHEN_EMPTY, restoring the saved scroll state waits until the adapter
            // has items.
            stateRestorationPolicy =
                RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing the filter on pause brings the list back unfiltered.
        inboxAdapter.filter = ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(viewBinding) {
            listConversation.run {
                layoutManager = LinearLayoutManager(context)
                adapter = inboxAdapter
            }

            suggestionBox.setCloseButtonVisible(false)
            suggestionBox.setTitle(getString(R.string.suggested_communities))

            val chatListObserver = Observer<ChatsHeadersList> {
                // The layout manager's state is saved before the headers are replaced and restored
                // in the completion callback, so the scroll position survives an update. The
                // isAdded check keeps the callback away from the binding once the fragment is
                // detached.
                val previousState = viewBinding.listConversation.layoutManager?.onSaveInstanceState()
                inboxAdapter.replaceChatHeaders(it) {
                    if (isAdded) {
                        viewBinding.listConversation.layoutManager?.onRestoreInstanceState(previousState)
                    }
                }
                viewBinding.emptyInboxPlaceholder.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
            }
            viewModel.getInbox(InboxTab.INBOX_COMMUNITIES).observe(viewLifecycleOwner, chatListObserver)

            fabMenu.setOnClickListener(ClickActionRouter(this@InboxCommunitiesFragment, 4))

            viewModel.notificationPermissionEvent.observe(viewLifecycleOwner, EventObserver {
                OnboardingActivity.start(requireActivity(), true)
            })

            viewModel.promotedCommunities.observe(viewLifecycleOwner) {
                viewBinding.suggestionBox.setSuggestedItemsList(it)
            }

            suggestionBox.setItemClickedListener { item ->
                CommunityPageActivity.openPage(requireActivity(), (item as SuggestedItemCommunity).suggestedCommunity!!.id)
            }

            viewModel.updateActionsMenuEvent.observe(viewLifecycleOwner, EventObserver {
                // Force the action menu to be updated
                val selection = selectionTracker?.selection
                // Repeats the mapping from onSelectionChanged for the current selection, so the
                // menu is rebuilt even when the selection has not changed.
                viewModel.updateActionsMenu(
                    inboxAdapter.getSelectedChatHeaders(
                        selection!!.toCollection(LinkedHashSet())
                    )
                )
            })

            viewModel.selectionClearState.observe(viewLifecycleOwner) {
                // Only true clears the selection, and false is ignored.
                if (it) {
                    selectionTracker?.clearSelection()
                }
            }

            viewModel.suggestionDialogState.observe(viewLifecycleOwner, NotNullObserver {
                viewBinding.messageWhatToDo.root.visibility = when(it.show) {
                    true -> View.VISIBLE
                    false -> View.GONE
                }
                viewBinding.messageWhatToDo.text.text = it.message
            })

            viewModel.creatingGroupState.observe(viewLifecycleOwner, EventObserver {
                // The event's value switches selection on or off in the adapter.
                inboxAdapter.selectionAllowed = it
            })

            viewModel.suggestionShownState.observe(viewLifecycleOwner) {
                // Any emission resets the filter, whatever its value.
                inboxAdapter.filter = ""
            }

            viewModel.searchQuery.observe(viewLifecycleOwner) {
                // Scroll back to the top once the new list has been applied
                inboxAdapter.applyFilter(it.trim()) {
                    if (isAdded) {
                        viewBinding.listConversation.scrollToPosition(0)
                    }
                }
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }

    companion object
}
