/*
 * Shows the admin activity log for a chat, a community and an optional channel as a filterable
 * message list. onCreate reads the ids from the fragment arguments and initializes the view model,
 * but only on first creation. onViewCreated sets up the toolbar and the list, then observes the
 * view model's action updates. Each emitted message list is turned into bubble rows and submitted
 * to the adapter's differ. A separate empty-state flag toggles the placeholder. onQueryChanged
 * filters that same adapter.
 */
package se.elvivel.android.ui.adminslogs

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentCommunityAdminsLogsListBinding
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.favorite.BaseMessageListFragment
import se.elvivel.android.ui.favorite.MessageListAdapter

class AdminActivityLogFragment : BaseMessageListFragment(R.layout.fragment_community_admins_logs_list) {

    companion object {
        const val ARG_CHAT_ID = "chat_id"
        const val ARG_COMMUNITY_ID = "community_id"
        const val ARG_CHANNEL_ID = "channel_id"
    }

    /**
     * Assigned in onViewCreated, so onQueryChanged throws UninitializedPropertyAccessException if
     * it is called before the view exists.
     */
    lateinit var adapterActions: MessageListAdapter

    private val viewModel: AdminsLogsListViewModel by viewModel()

    private val viewBinding: FragmentCommunityAdminsLogsListBinding by viewBinding(
        FragmentCommunityAdminsLogsListBinding::bind
    )

    override fun hideActionMode() {}
    override fun showActionMode() {}
    override fun updateTitle(title: String) {}

    /**
     * Filtering runs on the adapter's current contents. The callback scrolls back to the top so
     * the first match is visible.
     */
    fun onQueryChanged(query: String) {
        // Surrounding whitespace is trimmed before filtering. The callback can run after the
        // view is destroyed, so the view binding is only touched while the view exists.
        adapterActions.filterMessages(query.trim()) {
            if (view != null) {
                viewBinding.recyclerView.scrollToPosition(0)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained view model keeps its earlier init across configuration changes, so it is
        // initialized only when there is no saved state.
        if (savedInstanceState == null) {
            // getLong yields 0 when the argument is absent. The activity always puts this
            // argument.
            val chatId = ChatID(requireArguments().getLong(ARG_CHAT_ID))
            // A missing community id throws here. The channel id on the next line may legitimately
            // be null.
            val communityId = requireArguments().getString(ARG_COMMUNITY_ID)!!
            val channelId = requireArguments().getString(ARG_CHANNEL_ID)

            viewModel.init(chatId, communityId, channelId)

        }
    }


    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).setSupportActionBar(viewBinding.toolbar.toolbarView)

        // supportActionBar is nullable, hence the safe calls; the toolbar set just above normally
        // makes it non-null.
        with((activity as AppCompatActivity).supportActionBar) {
            this?.setDisplayShowHomeEnabled(true)
            this?.setHomeButtonEnabled(true)
            this?.setDisplayHomeAsUpEnabled(true)
            this?.setHomeAsUpIndicator(R.drawable.ic_chevron_left_secondary_24)
        }

        viewBinding.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        // A new adapter is built for every view. PREVENT_WHEN_EMPTY delays restoring the scroll
        // position until the list has rows.
        adapterActions = MessageListAdapter(this, requireContext()).apply {
            stateRestorationPolicy =
                RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        }


        val dividerItemDecoration =
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
                setDrawable(ColorDrawable(resources.getColor(R.color.common_gray)))
            }
        viewBinding.recyclerView.addItemDecoration(dividerItemDecoration)
        viewBinding.recyclerView.adapter = adapterActions
        viewBinding.recyclerView.layoutManager = LinearLayoutManager(context)


        // The flow is collected in the view model's coroutine context. Observing with
        // viewLifecycleOwner stops delivery once the view is destroyed.
        val logsList = viewModel.listenActionsUpdates().asLiveData(
            context = viewModel.viewModelScope.coroutineContext
        )
        logsList.observe(viewLifecycleOwner) { messageList ->
            adapterActions.messages = messageList

            // The settings are reassigned on every emission, together with the messages, before
            // rows are built from them.
            adapterActions.adapterSettings = MessageListAdapter.AdapterSettings(
                showMessageReminderInfo = false,
                showGroupNames = false,
                forceReceivedLayout = false,
                showSenderInfo = true,
                showPinnedBy = false,
                showMessageDate = true
            )

            // The differ compares the new rows with the previous list and applies only the
            // changes.
            val rows = adapterActions.createBubbleRows(messageList)
            adapterActions.differ.submitList(rows)
        }


        // The placeholder shows only while the view model reports an empty list. Otherwise it is
        // GONE, so it takes no layout space.
        viewModel.isListEmpty.observe(viewLifecycleOwner) { isEmpty ->
            viewBinding.placeholderGroup.setVisibility(if (isEmpty) View.VISIBLE else View.GONE)
        }

    }


    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {}

    override fun onOptionsItemSelected(item: MenuItem): Boolean = true

}
