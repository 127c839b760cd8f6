/*
 * Shows the pinned messages of one chat in a filterable list whose rows can be multi-selected. The
 * fragment passes the chat it gets from its arguments to the view model. It binds the adapter and
 * a selection tracker to the list and forwards every selection change to the view model. It then
 * renders the view model's live data as toolbar action mode, placeholder, instruction dialog and
 * empty-state text. The view model and the selection tracker share the selection. Clearing the
 * selection, resetting it or restoring it after recreation all go back through the view model.
 */
package se.elvivel.android.ui.pinmessages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import by.kirich1409.viewbindingdelegate.viewBinding

import org.koin.androidx.viewmodel.ext.android.viewModel

import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.NotNullObserver
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentPinnedMessagesBinding
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.ui.chatview.messageslist.adapter.ActionModeChatController
import se.elvivel.android.ui.chatview.messageslist.adapter.RecyclerViewIdKeyProvider
import se.elvivel.android.ui.favorite.BaseMessageListFragment
import se.elvivel.android.ui.favorite.MessageListAdapter
import se.elvivel.android.ui.inbox.ChatDetailsLookup

@Suppress("EXPERIMENTAL_API_USAGE")
class PinnedMessagesFragment : BaseMessageListFragment(R.layout.fragment_pinned_messages) {
    private val viewModel: PinnedMessagesViewModel by viewModel()

    lateinit var pinnedMessagesAdapter: MessageListAdapter

    private val viewBinding by viewBinding(FragmentPinnedMessagesBinding::bind)
    /**
     * The controller is created only on first access, which happens when an actions-menu event
     * arrives. Its callback calls finishLoading on the view model.
     */
    val actionModeChatController = lazy { ActionModeChatController(this, R.menu.action_mode_pinned_messages) { viewModel.finishLoading() } }

    /**
     * Stays null until onViewCreated builds the tracker, so the state callbacks use safe calls on
     * it.
     */
    private var selectionTracker: SelectionTracker<Long>? = null

    override fun onSearchCleared() {
        viewModel.collapseSearchState.value = Unit
    }

    override fun onSearchClosed() {
        viewModel.actionModeActive.value = false
    }

    override fun onSearchQueryChanged(query: String) {
        // The query is trimmed before filtering, so "  abc " filters the same as "abc".
        pinnedMessagesAdapter.filterMessages(query.trim()) {
            //Make sure the fragment is still alive when this is called.
            if (isAdded) {
                // Once the list is filtered, it jumps back to the first match.
                viewBinding.listMessages.scrollToPosition(0)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onActivityCreated runs after onViewCreated, so the tracker already exists and the saved
        // selection can be reapplied. That restore triggers onSelectionRestored below.
        selectionTracker?.onRestoreInstanceState(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "chat" argument is the one stored by newInstance. A null saved state tells the view
        // model that this is a first creation and not a recreation.
        viewModel.onCreated(requireArguments().getSerializable("chat") as Chat, savedInstanceState == null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_info) {
            viewModel.showInstructions()
        }
        // Every item counts as handled, including ones other than the info action.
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
            setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
        }
        viewBinding.toolbar.setNavigationOnClickListener {
            getActivity()?.onBackPressed()
        }

        pinnedMessagesAdapter = MessageListAdapter(this, requireContext()).apply {
            // The list does not restore its saved scroll position until the adapter has items.
            stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        }
        viewBinding.listMessages.apply {
            adapter = pinnedMessagesAdapter
            layoutManager = LinearLayoutManager(this@PinnedMessagesFragment.context, RecyclerView.VERTICAL, false)
            // Long keys let the selection be written to and read back from the saved-state Bundle
            // under the "pinned_messages" id.
            val tracker = SelectionTracker.Builder(
                    "pinned_messages",
                    this,
                    RecyclerViewIdKeyProvider(this),
                    ChatDetailsLookup(this),
                    StorageStrategy.createLongStorage()
            ).withSelectionPredicate(
                    pinnedMessagesAdapter.selectionPredicate()
            ).build()
            pinnedMessagesAdapter.selectionTracker = tracker
            tracker.addObserver(object : SelectionTracker.SelectionObserver<Long>() {
                override fun onSelectionChanged() {
                    val isSoftKeyboardVisible = isActionModeActive()
                    // The selected ids, in the tracker's iteration order, are mapped to chat data
                    // by the adapter. The current action-mode flag is passed along with them.
                    viewModel.onSelectionChanged(pinnedMessagesAdapter.getChatDataForIds(LinkedHashSet(tracker.selection.toList())), isSoftKeyboardVisible)
                }

                override fun onSelectionRestored() {
                    // Only sets a flag on the view model after a restore; no selection report is
                    // sent from here.
                    viewModel.pendingNotify = true
                }
            })
            this@PinnedMessagesFragment.selectionTracker = tracker
        }

        val chat = requireArguments().getSerializable("chat") as Chat
        viewModel.getPinnedMessagesLiveData(chat.id.value).observe(viewLifecycleOwner, PinnedMessagesObserver(this, 0))
        viewModel.collapseSearchState.observe(viewLifecycleOwner, PinnedMessagesObserver(this, 1))
        viewModel.actionsMenuEvent.observe(viewLifecycleOwner, EventObserver { actionsMenuData ->
            actionModeChatController.value.setActionsMenuData(actionsMenuData)
        })
        viewModel.actionModeActive.observe(viewLifecycleOwner, PinnedMessagesObserver(this, 2))
        // Rebinds every row so that selection highlighting is redrawn.
        viewModel.clearSelectionEvent.observe(viewLifecycleOwner, EventObserver { pinnedMessagesAdapter.notifyDataSetChanged() })
        viewModel.selectionCountState.observe(viewLifecycleOwner, Observer { s: String -> actionMode?.title = s })
        // Clearing the tracker fires onSelectionChanged, which reports the empty selection back to
        // the view model.
        viewModel.dismissEvent.observe(viewLifecycleOwner, EventObserver { selectionTracker?.clearSelection() })
        viewModel.emptyState.observe(viewLifecycleOwner, NotNullObserver {
            viewBinding.listPlaceholder.setVisibleOrGone(it)
        })
        viewModel.showInstructionsEvent.observe(viewLifecycleOwner, EventObserver { instructionsData ->
            val dialogView = LayoutInflater.from(activity).inflate(R.layout.instruction_dialog, null)
            dialogView.findViewById<TextView>(R.id.tv_text).apply {
                // The event must carry a non-null string resource id.
                text = getString(instructionsData.resourceId!!)
            }
            val dialog = AlertDialog.Builder(requireContext()).setView(dialogView).create()
            dialogView.findViewById<Button>(R.id.btn_ok).apply {
                setOnClickListener(DialogCancelListener(dialog))
            }
            dialog.show()
        })
        viewModel.instructionsLiveData.observe(viewLifecycleOwner, EventObserver { instructionResourceId ->
            viewBinding.emptyText.setText(getString(instructionResourceId))
        })
        viewModel.resetEvent.observe(viewLifecycleOwner, EventObserver {
            val isSoftKeyboardVisible = isActionModeActive()
            // Sends the same report as onSelectionChanged, taken from the current tracker
            // selection. The tracker was already set when the view was created, before this
            // observer was registered.
            viewModel.onSelectionChanged(pinnedMessagesAdapter.getChatDataForIds(LinkedHashSet(selectionTracker!!.selection.toList())), isSoftKeyboardVisible)
        })

    }

    companion object {
        /**
         * The chat goes into the arguments Bundle as a Serializable under "chat", the key that
         * onCreate and onViewCreated read back.
         */
        fun newInstance(chat: Chat) = PinnedMessagesFragment().apply {
            arguments = bundleOf("chat" to chat)
        }
    }
}

