/*
 * Shows the reminder messages in a RecyclerView with multi-select, search filtering and an
 * instructions dialog. onViewCreated builds the adapter and a SelectionTracker and sends each
 * selection change to RemindersViewModel. The view model answers through LiveData and events that
 * the fragment observes to set the action-mode title, the placeholder, selection clearing and the
 * dialog. The selection is saved and restored through the tracker, and the restore in
 * onActivityCreated runs after onViewCreated has built it.
 */
package se.elvivel.android.ui.reminder

import android.app.AlertDialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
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
import se.elvivel.android.databinding.FragmentRemindersBinding
import se.elvivel.android.ui.chatview.messageslist.adapter.ActionModeChatController
import se.elvivel.android.ui.chatview.messageslist.adapter.RecyclerViewIdKeyProvider
import se.elvivel.android.ui.favorite.BaseMessageListFragment
import se.elvivel.android.ui.favorite.BaseMessageListViewModel
import se.elvivel.android.ui.favorite.MessageListAdapter
import se.elvivel.android.ui.inbox.ChatDetailsLookup

class RemindersFragment : BaseMessageListFragment(R.layout.fragment_reminders) {

    private val viewModel: RemindersViewModel by viewModel()
    private val viewBinding by viewBinding(FragmentRemindersBinding::bind)

    lateinit var remindersAdapter: MessageListAdapter
    /**
     * Null until onViewCreated builds the tracker, so the safe calls in save and restore do
     * nothing before then.
     */
    private var selectionTracker: SelectionTracker<Long>? = null

    /**
     * Lazy, so the controller is first created when something reads it, such as the
     * actionsMenuEvent observer; its callback calls finishLoading on the view model.
     */
    val actionModeChatController by lazy {
        ActionModeChatController(this, R.menu.menu_favorites) {
            viewModel.finishLoading()
        }
    }

    override fun onSearchCleared(): Unit { viewModel.collapseSearchState.value = Unit }
    override fun onSearchClosed(): Unit { viewModel.actionModeActive.value = false }

    override fun onSearchQueryChanged(query: String) {
        // Trimming makes " milk " filter the same as "milk"; the isAdded check keeps the callback
        // from touching the binding once the fragment is no longer attached.
        remindersAdapter.filterMessages(query.trim()) {
            if (isAdded)
                viewBinding.listMessages.scrollToPosition(0)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The Bundle is null on first creation; on recreation this restores the ids saved under
        // the tracker's key.
        selectionTracker?.onRestoreInstanceState(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The instructions are shown automatically only the first time
        val preferences = viewModel.appSp
        // The flag lives in appSp, so after the first run only the action_info menu item opens the
        // dialog.
        if (!preferences.getBoolean("INSTRUCTION_REMINDERS_SHOWED", false)) {
            viewModel.showInstructionsEvent.value = Event(BaseMessageListViewModel.InstructionsData(null))
            preferences.putBoolean("INSTRUCTION_REMINDERS_SHOWED", true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_info -> viewModel.showInstructionsEvent.value = Event(BaseMessageListViewModel.InstructionsData(null))
        }

        // Returns true for every item, so items not matched above are also reported as handled.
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
            setDisplayShowTitleEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back)
        }

        viewBinding.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        val context = requireContext()
        remindersAdapter = MessageListAdapter(this, context).apply {
            // PREVENT_WHEN_EMPTY holds back scroll-position restoration until the adapter has
            // items.
            stateRestorationPolicy =
                RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        }

        viewBinding.listMessages.apply {
            addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
                setDrawable(ColorDrawable(this@RemindersFragment.resources.getColor(R.color.borderColor)))
            })

            adapter = remindersAdapter
            layoutManager = LinearLayoutManager(this@RemindersFragment.context)

            // "reminder_selection" is the key the selection is stored under in the saved Bundle;
            // long storage matches the Long keys from RecyclerViewIdKeyProvider, and the adapter's
            // predicate decides which rows may be selected.
            val selectionTracker = SelectionTracker.Builder(
                "reminder_selection",
                viewBinding.listMessages,
                RecyclerViewIdKeyProvider(viewBinding.listMessages),
                ChatDetailsLookup(viewBinding.listMessages),
                StorageStrategy.createLongStorage()
            ).withSelectionPredicate(
                remindersAdapter.selectionPredicate()
            ).build().apply {

                // The adapter keeps a reference to the tracker, which the clearSelectionEvent
                // observer uses to clear the selection.
                remindersAdapter.selectionTracker = this

                addObserver(object : SelectionTracker.SelectionObserver<Long>() {

                    override fun onSelectionChanged() {
                        val wasEmpty = isSearching()

                        val selectedIds = this@apply.selection

                        // The selected ids are copied into a LinkedHashSet in the tracker's order
                        // and mapped to chat data before they go to the view model with the
                        // isSearching result.
                        viewModel.onSelectionChanged(
                            remindersAdapter.getChatDataForIds(selectedIds.toCollection(LinkedHashSet())),
                            wasEmpty
                        )
                    }

                    override fun onSelectionRestored() {
                        // A restored selection only sets pendingNotify; it does not call
                        // onSelectionChanged here.
                        viewModel.pendingNotify = true
                    }
                })
            }

            // Copies the local tracker into the field so that save, restore and dismissEvent can
            // reach it.
            this@RemindersFragment.selectionTracker = selectionTracker
        }

        // Every observer is tied to viewLifecycleOwner, so it is removed when the view is
        // destroyed and added again on the next onViewCreated.
        viewModel.getListRemindersLiveData().observe(viewLifecycleOwner, RemindersObserver(this, 0))

        viewModel.collapseSearchState.observe(viewLifecycleOwner, RemindersObserver(this, 1))

        viewModel.actionsMenuEvent.observe(viewLifecycleOwner, EventObserver {
            actionModeChatController.setActionsMenuData(it)
        })

        viewModel.actionModeActive.observe(viewLifecycleOwner, RemindersObserver(this, 2))

        viewModel.clearSelectionEvent.observe(viewLifecycleOwner, EventObserver {
            remindersAdapter.selectionTracker?.clearSelection()
        })

        viewModel.selectionCountState.observe(viewLifecycleOwner, Observer<String> { count ->
            actionMode?.title = count
        })

        viewModel.dismissEvent.observe(viewLifecycleOwner, EventObserver {
            selectionTracker?.clearSelection()
        })

        viewModel.emptyState.observe(viewLifecycleOwner, NotNullObserver {
            viewBinding.listPlaceholder.setVisibleOrGone(it)
        })

        viewModel.showInstructionsEvent.observe(viewLifecycleOwner, EventObserver {
            val dialogView = LayoutInflater
                .from(activity)
                .inflate(R.layout.dialog_instructions, null)

            // The close button in the inflated layout dismisses the dialog that holds it.
            val dialog = AlertDialog.Builder(activity)
                .setView(dialogView)
                .create()
                .also {
                    dialogView
                        .findViewById<Button>(R.id.b_close_instructions)
                        .setOnClickListener { _ -> it.dismiss() }
                }

            dialog.show()
        })

        viewModel.resetEvent.observe(viewLifecycleOwner, EventObserver {
            val wasEmpty = isSearching()

            // The field is set above before any observer is registered, so the !! finds the
            // tracker.
            val selectedIds = selectionTracker!!.selection

            // Sends the current selection again in the same form as onSelectionChanged, so the
            // view model rebuilds its state without the user changing the selection.
            viewModel.onSelectionChanged(remindersAdapter.getChatDataForIds(selectedIds.toCollection(LinkedHashSet())), wasEmpty)
        })
    }
}
