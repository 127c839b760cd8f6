/*
 * Runs the chats tab of the inbox: a conversation list, a horizontal stories strip, two suggestion
 * panels, a hint message and a floating action button. The list adapter is built once in onCreate,
 * so it survives view recreation, while onViewCreated attaches it and subscribes to view-model
 * LiveData streams tied to the view lifecycle. Each emission becomes a visibility change, new list
 * contents or a new filter. Clicks flow back as view-model calls or posted chat-creation events.
 * setUpSelectionTracker links row selection to the view model's actions menu.
 */
package se.elvivel.android.ui.inbox

import android.os.Bundle
import android.view.View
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
import se.elvivel.android.databinding.FragmentInboxChatsBinding
import se.elvivel.android.ui.chatcreation.ChatCreationOptions
import se.elvivel.android.ui.chatcreation.ChatCreationStartSource
import se.elvivel.android.ui.chatview.messageslist.adapter.RecyclerViewIdKeyProvider
import se.elvivel.android.util.extensions.showBasicFeatureDiscovery

class InboxChatsFragment : InboxBaseTabFragment(R.layout.fragment_inbox_chats) {

    /**
     * Lazy, so requireContext() and viewModel are first touched in onViewCreated, when the adapter
     * is handed to the stories view.
     */
    private val storiesAdapter by lazy {
        StoriesHorizontalListAdapter(
            requireContext(),
            viewModel,
        )
    }

    /**
     * Built in onCreate rather than with the view, so it keeps its data across view recreation;
     * any access before onCreate throws.
     */
    lateinit var inboxAdapter: InboxChatListAdapter

    val viewBinding by viewBinding(FragmentInboxChatsBinding::bind)

    override val floatingActionButton: FloatingActionButton
        get() = viewBinding.fabMenu

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // PREVENT_WHEN_EMPTY stops RecyclerView from applying a restored scroll position until the
        // adapter actually has items.
        inboxAdapter = InboxChatListAdapter(requireContext(), this).apply {
            stateRestorationPolicy =
                RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        }
    }

    override fun onPause() {
        super.onPause()
        // Clears the text filter each time the fragment leaves the foreground.
        inboxAdapter.filter = ""
    }

    override fun setUpSelectionTracker() {
        // Keys are Long item ids from RecyclerViewIdKeyProvider, stored with createLongStorage
        // under the given tracker id; the adapter's predicate decides which rows may be selected.
        val selectionTracker = SelectionTracker.Builder(
            "inbox_selection_chats",
            viewBinding.listConversation,
            RecyclerViewIdKeyProvider(viewBinding.listConversation),
            InboxDetailsLookup(viewBinding.listConversation),
            StorageStrategy.createLongStorage()
        ).withSelectionPredicate(inboxAdapter.selectionPredicate).build()
        // Handed to the adapter as well, so it can read selection state.
        inboxAdapter.selectionTracker = selectionTracker
        selectionTracker.addObserver(object : SelectionTracker.SelectionObserver<Long>() {
            override fun onSelectionChanged() {
                // Copies the selection into a LinkedHashSet, keeping the tracker's order, and maps
                // the ids to chat headers on every change.
                viewModel.updateActionsMenu(
                    inboxAdapter.getSelectedChatHeaders(selectionTracker.selection.toCollection(LinkedHashSet()))
                )
            }

            override fun onSelectionRefresh() {
                // A refresh only sets the flag; the menu is not rebuilt here.
                viewModel.isBroadcastPending = true
            }
        })
        // Stored in the shared field that later observers read with safe calls.
        this.selectionTracker = selectionTracker
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewBinding.listConversation.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = inboxAdapter
        }

        viewBinding.suggestedChats.setCloseButtonVisible(true)
        viewBinding.suggestedChatsOneToOne.setCloseButtonVisible(false)

        viewBinding.suggestedChats.setTitle(getString(R.string.suggested_chats))
        viewBinding.suggestedChatsOneToOne.setTitle(getString(R.string.suggested_chats_onetoone))

        // The cast and !! throw if this panel delivers anything other than a SuggestedItemChat
        // holding a chat.
        viewBinding.suggestedChats.setItemClickedListener { suggestion ->
            viewModel.chatCreationEvent.postEvent(ChatCreationOptions().apply {
                mode = 1
                suggestedChat = (suggestion as SuggestedItemChat).suggestedChat!!
            })
        }

        // One-to-one suggestions start creation from the contact, tagged with its start source.
        viewBinding.suggestedChatsOneToOne.setItemClickedListener { suggestion ->
            viewModel.chatCreationEvent.postEvent(
                ChatCreationOptions.fromContactWithSource(
                    (suggestion as SuggestedItemContact).contact!!,
                    ChatCreationStartSource.OneToOneContactSuggestion
                )
            )
        }

        // Only this panel has its close button made visible above, so only it gets a close
        // listener.
        viewBinding.suggestedChats.setCloseButtonClickListener(InboxChatsClickListener(this, 0))

        // True shows the stories strip; false removes it from layout.
        viewModel.headerState.observe(viewLifecycleOwner) {
            viewBinding.stories.visibility = if (!it) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        viewBinding.stories.setOnStoryAddClickListener {
            viewModel.onAddStoryClicked()
        }

        viewBinding.stories.setStoriesAdapter(storiesAdapter)
        viewModel.shareCtaData.observe(viewLifecycleOwner) {
            viewBinding.stories.apply {
                // The add-story block hides only when both texts are null; the texts are resource
                // ids resolved with getString.
                val hidden = it.title == null && it.subtitle == null
                viewBinding.storiesAdd.visibility = if (hidden) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                if (it.title != null || it.subtitle != null) {
                    viewBinding.title.text = getString(it.title!!)
                    viewBinding.subtitle.text = getString(it.subtitle!!)
                }
            }
        }

        viewModel.getStories().observe(viewLifecycleOwner) { (stories, currentUser) ->
            storiesAdapter.submitStories(stories, currentUser)
        }

        viewModel.getInbox(InboxTab.INBOX_CHATS).observe(viewLifecycleOwner) {
            // Keep the list's scroll position across the update
            val layoutState = viewBinding.listConversation.layoutManager?.onSaveInstanceState()
            inboxAdapter.replaceChatHeaders(
                it,
                adapterRefreshRunnable = {
                    if (isAdded) {
                        viewBinding.listConversation.layoutManager?.onRestoreInstanceState(
                            layoutState
                        )
                    }
                }
            )
        }
        viewModel.suggestedChatsList.observe(viewLifecycleOwner) {
            viewBinding.suggestedChats.setSuggestedItemsList(it)
        }

        viewModel.suggestedOneToOneList.observe(viewLifecycleOwner) {
            viewBinding.suggestedChatsOneToOne.setSuggestedItemsList(it)
        }

        viewModel.suggestedChatsVisible.observe(viewLifecycleOwner) { visible ->
            viewBinding.suggestedChats.updateVisibility(visible)
        }

        viewModel.suggestedOneToOneVisible.observe(viewLifecycleOwner) { visible ->
            viewBinding.suggestedChatsOneToOne.updateVisibility(visible)
        }

        // Each sync-done event shows or hides the empty-inbox placeholder once.
        viewModel.syncDoneState.observe(viewLifecycleOwner, EventObserver { show ->
            viewBinding.emptyInboxPlaceholder.visibility = if (show) View.VISIBLE else View.GONE
        })

        viewModel.updateActionsMenuEvent.observe(viewLifecycleOwner, EventObserver {
            viewModel.updateActionsMenu(
                inboxAdapter.getSelectedChatHeaders(selectionTracker?.selection?.toCollection(LinkedHashSet())!!)
            )
        })

        viewModel.selectionClearState.observe(viewLifecycleOwner) {
            // Any emission clears the selection; the value itself is ignored.
            selectionTracker?.clearSelection()
        }

        viewBinding.fabMenu.setOnClickListener {
            // A null state value, or any state other than the two below, makes the button do
            // nothing.
            when (viewModel.chatsTabState.value) {
                // Leaves the archive for the normal list.
                ChatsTabState.Archive -> {
                    viewModel.chatsTabState.value = ChatsTabState.Normal
                }

                ChatsTabState.Normal -> {
                    // In the normal list the button opens chat creation.
                    viewModel.openChatCreation(0)
                }

                else -> Unit
            }
        }

        viewModel.suggestionDialogState.observe(
            viewLifecycleOwner,
            NotNullObserver { dialogData ->
                viewBinding.messageWhatToDo.root.visibility =
                    if (dialogData.show) View.VISIBLE else View.GONE
                viewBinding.messageWhatToDo.text.setText(dialogData.message)
            }
        )

        viewModel.creatingGroupState.observe(viewLifecycleOwner, EventObserver {
            // Events switch row selection on or off.
            inboxAdapter.selectionAllowed = it
        })

        viewModel.suggestionShownState.observe(viewLifecycleOwner) {
            // A shown suggestion resets the filter, as onPause does.
            inboxAdapter.filter = ""
        }

        viewModel.searchQuery.observe(viewLifecycleOwner) {
            // The query is trimmed first, so "  bob " filters as "bob"; afterwards the list jumps
            // to the top, guarded by isAdded since the callback may run after detach.
            inboxAdapter.applyFilter(it.trim()) {
                if (isAdded) {
                    viewBinding.listConversation.scrollToPosition(0)
                }
            }
        }

        viewModel.shareCtaEvent.observe(viewLifecycleOwner, EventObserver {
            showBasicFeatureDiscovery(viewBinding.fabMenu)
        })
        // Called last, so the base class's onViewCreated runs with the adapter and all observers
        // already in place.
        super.onViewCreated(view, savedInstanceState)
    }

    companion object
}
