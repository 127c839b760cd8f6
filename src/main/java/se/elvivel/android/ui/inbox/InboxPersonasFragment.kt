/*
 * Shows the AI-personas inbox tab: a conversation list backed by InboxChatListAdapter and a
 * suggestion box of personas, both filled from LiveData on the shared viewModel. onCreate builds
 * the adapter, and onViewCreated attaches it to the list, registers the observers and click
 * handlers, and only then calls super. setUpSelectionTracker attaches a SelectionTracker whose
 * changes are pushed to viewModel.updateActionsMenu. Clicking a suggested persona posts an event
 * that this fragment observes to open AiPersonaDialog, from which a chat can be started.
 */
package se.elvivel.android.ui.inbox

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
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
import se.elvivel.android.databinding.FragmentInboxPersonasBinding
import se.elvivel.android.ui.chatview.AiPersonaDialog
import se.elvivel.android.ui.chatview.messageslist.adapter.RecyclerViewIdKeyProvider
import se.elvivel.android.ui.community.channelpage.ClickActionRouter

class InboxPersonasFragment : InboxBaseTabFragment(R.layout.fragment_inbox_personas) {

  val viewBinding by viewBinding(FragmentInboxPersonasBinding::bind)

  override val floatingActionButton: FloatingActionButton
    get() = viewBinding.fabMenu

  /**
   * Created in onCreate, so onPause, setUpSelectionTracker and onViewCreated must not run before
   * it.
   */
  lateinit var inboxAdapter: InboxChatListAdapter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setHasOptionsMenu(true)
    inboxAdapter = InboxChatListAdapter(
      requireContext(),
      this
    ).apply {
      // Makes RecyclerView wait to restore saved scroll state until the adapter has items, so a
      // position saved before recreation is not applied to an empty list.
      stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
    }
  }

  override fun onPause() {
    super.onPause()
    inboxAdapter.filter = ""
  }

  override fun setUpSelectionTracker(){
    // Rows are keyed by Long item ids from RecyclerViewIdKeyProvider, and Long storage lets the
    // selection be saved under the "inbox_selection_personas" id; the adapter's predicate decides
    // which rows may be selected.
    val tracker = SelectionTracker.Builder(
      "inbox_selection_personas",
      viewBinding.listConversation,
      RecyclerViewIdKeyProvider(viewBinding.listConversation),
      InboxDetailsLookup(viewBinding.listConversation),
      StorageStrategy.createLongStorage()
    ).withSelectionPredicate(
      inboxAdapter.selectionPredicate
    ).build()

    // The adapter gets the tracker before the observer is added, so it can use the tracker from
    // the first selection change onward.
    inboxAdapter.selectionTracker = tracker
    tracker?.addObserver(object : SelectionTracker.SelectionObserver<Long>() {
      override fun onSelectionChanged() {
        // Copies the selected ids into an insertion-ordered LinkedHashSet, maps them to chat
        // headers, and lets the view model rebuild the actions menu from them.
        viewModel.updateActionsMenu(
          inboxAdapter.getSelectedChatHeaders(
            tracker!!.selection.toCollection(
              LinkedHashSet()
            )
          )
        )
      }

      override fun onSelectionRefresh() {
        viewModel.isBroadcastPending = true
      }
    })
    // Kept in the inherited field so the updateActionsMenuEvent observer can read the current
    // selection.
    selectionTracker = tracker
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    viewBinding.listConversation.layoutManager = LinearLayoutManager(viewBinding.listConversation.context)
    viewBinding.listConversation.adapter = inboxAdapter
    viewBinding.suggestionBox.setCloseButtonVisible(false)
    viewBinding.suggestionBox.setTitle(getString(R.string.chat_with_ai_personas))

    viewModel.getInbox(InboxTab.INBOX_AI_PERSONAS).observe(viewLifecycleOwner) { list ->
      val layoutManager = viewBinding.listConversation.layoutManager
      // The layout state is captured before the list is replaced and restored in the completion
      // callback; isAdded guards against the callback firing after the fragment has detached.
      val state = layoutManager?.onSaveInstanceState()

      // Restore the scroll position once the new list has been applied
      inboxAdapter.replaceChatHeaders(list) {
        if (isAdded) {
          viewBinding.listConversation.layoutManager?.onRestoreInstanceState(state)
        }
      }
    }

    viewModel.getAiPersonas().observe(viewLifecycleOwner) { list ->
      viewBinding.suggestionBox.setSuggestedItemsList(list)
    }

    viewBinding.suggestionBox.setItemClickedListener { item ->
      item as SuggestedItemAiPersona
      // Items from this box must be SuggestedItemAiPersona with a non-null aiPersonaEntity;
      // otherwise the cast or !! throws. The posted event is handled by the showAiPersonaDialogEvent observer,
      // which opens the persona dialog.
      viewModel.showAiPersonaDialogEvent.postEvent(item.suggestedAiPersona!!)
    }

    viewBinding.fabMenu.setOnClickListener(ClickActionRouter(this, 6))

    viewModel.emptyStateFlag.observe(viewLifecycleOwner, EventObserver{ isEmpty ->
      viewBinding.emptyInboxPlaceholder.isVisible = isEmpty
    })

    viewModel.updateActionsMenuEvent.observe(viewLifecycleOwner, EventObserver {
      // The !! requires setUpSelectionTracker to have set selectionTracker before this event is
      // delivered.
      viewModel.updateActionsMenu(
      inboxAdapter.getSelectedChatHeaders(
        selectionTracker?.selection?.toCollection(
          LinkedHashSet()
        )!!
      )
    ) })

    // Four InboxPersonasObserver instances are registered here and below, each told apart only by
    // its integer argument.
    viewModel.selectionClearState.observe(viewLifecycleOwner, InboxPersonasObserver(this, 0))
    viewModel.showAiPersonaSuggestions.observe(viewLifecycleOwner, InboxPersonasObserver(this, 1))
    viewModel.showAiPersonaDialogEvent.observe(viewLifecycleOwner, EventObserver { centerItem ->
      AiPersonaDialog(requireContext(), centerItem) {
        viewModel.startChatWithAiPersona(centerItem)
      }.showDialog()
    })

    viewModel.suggestionDialogState.observe(viewLifecycleOwner, NotNullObserver { data ->
      viewBinding.messageWhatToDo.root.isVisible = data.show
      viewBinding.messageWhatToDo.text.text = data.message
    })

    viewModel.creatingGroupState.observe(viewLifecycleOwner,  EventObserver { isCreating ->
      inboxAdapter.selectionAllowed = isCreating
    })

    viewModel.suggestionShownState.observe(viewLifecycleOwner, InboxPersonasObserver(this, 2))
    viewModel.searchQuery.observe(viewLifecycleOwner, InboxPersonasObserver(this, 3))

    // Called last, after this fragment's own observers are registered.
    super.onViewCreated(view, savedInstanceState)
  }

  /**
   * A deferred callback that scrolls the list to the top; the isAdded check makes a late call
   * after detach do nothing instead of touching a released binding.
   */
  internal class ScrollToTop(private val fragment: InboxPersonasFragment) : ()->Unit {
    override fun invoke() {
      if (fragment.isAdded) {
        fragment.viewBinding.listConversation.scrollToPosition(0)
      }
    }
  }

  companion object
}
