/*
 * Shows the favorite messages in a list that can be searched and multi-selected, with all state
 * held in FavoriteMessagesViewModel. onViewCreated sets up the adapter and a SelectionTracker,
 * then observes the view model's LiveData. Each selection change is mapped to chat data by the
 * adapter and sent to the view model. The view model answers with events that set the action-mode
 * menu and title and clear, dismiss or re-send the selection. The tracker exists only after
 * onViewCreated, and its saved state is restored in onActivityCreated, which the fragment
 * lifecycle runs after onViewCreated.
 */
package se.elvivel.android.ui.favorite

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.NotNullObserver
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentFavoriteMessagesBinding
import se.elvivel.android.ui.chatview.messageslist.adapter.ActionModeChatController
import se.elvivel.android.ui.chatview.messageslist.adapter.RecyclerViewIdKeyProvider
import se.elvivel.android.ui.inbox.ChatDetailsLookup

class FavoriteMessagesFragment : BaseMessageListFragment(R.layout.fragment_favorite_messages) {

    private val viewModel by viewModel<FavoriteMessagesViewModel>()

    private val viewBinding by viewBinding(FragmentFavoriteMessagesBinding::bind)

    /**
     * The controller is built on the first actionsMenuEvent, and its callback calls
     * viewModel.finishLoading().
     */
    val actionModeChatControllerLazy = lazy {
        ActionModeChatController(this, R.menu.favourite_messages_context_menu) {
            viewModel.finishLoading()
        }
    }

    /**
     * Built in onViewCreated, so the save and restore calls use ?. and do nothing if no view was
     * ever created.
     */
    private var selectionTracker: SelectionTracker<Long>? = null

    /**
     * Assigned in onViewCreated, so onSearchQueryChanged throws
     * UninitializedPropertyAccessException if it is called before then.
     */
    lateinit var favoritesAdapter: MessageListAdapter

    override fun onSearchCleared() {
        viewModel.collapseSearchState.value = Unit
    }

    override fun onSearchClosed() {
        viewModel.actionModeActive.value = false
    }

    override fun onSearchQueryChanged(query: String) {
        // The query is trimmed, so "  hi " filters as "hi". The scroll runs only while the
        // fragment is still added, so viewBinding is not read after it is detached.
        favoritesAdapter.filterMessages(query.trim()) {
            if (isAdded) {
                viewBinding.listMessages.scrollToPosition(0)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated has built the tracker, so a saved selection is restored into it
        // and onSelectionRestored sets pendingNotify.
        selectionTracker?.onRestoreInstanceState(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated fragment skips this, so a configuration change neither shows the
        // instructions again nor repeats onCreated().
        if (savedInstanceState == null) {
            viewModel.run {
                // The instructions dialog is shown only the first time
                if (!appSp.getBoolean("INSTRUCTION_FAVOURITE_SHOWED", false)) {
                    showInstructionsEvent.value = Event(BaseMessageListViewModel.InstructionsData(null))
                    // The flag is saved as soon as the event is posted, so the dialog counts as
                    // shown however it is closed.
                    appSp.putBoolean("INSTRUCTION_FAVOURITE_SHOWED", true)
                }
                onCreated()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_info) {
            viewModel.showInstructionsEvent.value = Event(BaseMessageListViewModel.InstructionsData(null))
        }
        // Returning true for every item marks it as handled, including items other than
        // action_info.
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        selectionTracker?.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).setSupportActionBar(viewBinding.toolbar.toolbarView)
        (activity as AppCompatActivity).supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back)
        }
        viewBinding.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        favoritesAdapter = MessageListAdapter(this, requireContext()).apply {
            // RecyclerView holds back restoring the scroll position until the adapter has at least
            // one item.
            stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        }
        viewBinding.listMessages.addItemDecoration(
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
                setDrawable(ColorDrawable(resources.getColor(R.color.carbonBlack13)))
            }
        )
        viewBinding.listMessages.adapter = favoritesAdapter
        viewBinding.listMessages.layoutManager = LinearLayoutManager(context)

        // The "favorite_selection" key names this selection in saved state, and long storage
        // matches the Long item ids from RecyclerViewIdKeyProvider.
        selectionTracker = SelectionTracker.Builder(
            "favorite_selection",
            viewBinding.listMessages,
            RecyclerViewIdKeyProvider(viewBinding.listMessages),
            ChatDetailsLookup(viewBinding.listMessages),
            StorageStrategy.createLongStorage()
        ).withSelectionPredicate(favoritesAdapter.selectionPredicate())
            .build()
            .also { tracker ->
                favoritesAdapter.selectionTracker = tracker
                // On every change the selection is copied into a LinkedHashSet, which keeps the
                // tracker's order, mapped to chat data and sent together with whether a search is
                // active.
                tracker.addObserver(object : SelectionTracker.SelectionObserver<Long>() {
                    override fun onSelectionChanged() {
                        viewModel.onSelectionChanged(
                            favoritesAdapter.getChatDataForIds(tracker.selection.toCollection(LinkedHashSet())),
                            isSearching()
                        )
                    }

                    override fun onSelectionRestored() {
                        viewModel.pendingNotify = true
                    }
                })
                selectionTracker = tracker
            }

        with(viewModel) {
            getFavorites().observe(viewLifecycleOwner, FavoriteObserver(this@FavoriteMessagesFragment, 0))

            collapseSearchState.observe(viewLifecycleOwner, FavoriteObserver(this@FavoriteMessagesFragment, 1))
            actionsMenuEvent.observe(viewLifecycleOwner, EventObserver {
                actionModeChatControllerLazy.value.setActionsMenuData(it)
            })
            // True while messages are selected: the action mode is shown.
            actionModeActive.observe(viewLifecycleOwner, FavoriteObserver(this@FavoriteMessagesFragment, 2))
            // Rebinds every row so that row views are redrawn after the selection is cleared.
            clearSelectionEvent.observe(viewLifecycleOwner, EventObserver {
                favoritesAdapter.notifyDataSetChanged()
            })
            // The count title is set only while an action mode exists; otherwise ?. drops it.
            selectionCountState.observe(viewLifecycleOwner) { title ->
                actionMode?.title = title
            }
            dismissEvent.observe(viewLifecycleOwner, EventObserver {
                // Clearing the tracker fires onSelectionChanged with an empty selection, which
                // passes an empty set to the view model.
                selectionTracker?.clearSelection()
            })
            emptyState.observe(viewLifecycleOwner, NotNullObserver {
                viewBinding.listPlaceholder.setVisibleOrGone(it)
            })
            showInstructionsEvent.observe(viewLifecycleOwner, EventObserver {
                // The dialog view is inflated with no parent, and its OK button dismisses the
                // dialog.
                LayoutInflater.from(activity)
                    .inflate(R.layout.dialog_instructions, null)
                    .let {
                        AlertDialog.Builder(requireContext()).setView(it).create().apply {
                            it.findViewById<Button>(R.id.buttonOK).setOnClickListener { v -> dismiss() }
                            show()
                        }
                    }
            })
            resetEvent.observe(viewLifecycleOwner, EventObserver {
                // Sends the current selection again, the same way as onSelectionChanged. It relies
                // on the tracker built earlier in this method, because !! throws if the tracker is
                // null.
                viewModel.onSelectionChanged(
                    favoritesAdapter.getChatDataForIds(selectionTracker!!.selection.toCollection(LinkedHashSet())),
                    isSearching()
                )
            })
        }
    }
}
