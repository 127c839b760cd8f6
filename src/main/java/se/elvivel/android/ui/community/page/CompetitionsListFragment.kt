/*
 * Lists a competition's channels and opens a channel's chat when its row is tapped. onCreate
 * initialises the view model with the argument ids and builds the adapter once, and onViewCreated
 * binds the list and observes the view model. Channel lists go to the adapter's differ, and
 * one-shot events show toasts, toggle the empty state or start the chat screen.
 */
package se.elvivel.android.ui.community.page

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.NotNullObserver
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.showToastResId
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentCompetitionsListBinding
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.ChatViewActivity
import se.elvivel.android.ui.common.BaseFragment

/**
 * Keys for the arguments read in onCreate. Whoever creates this fragment must set both.
 */
private const val ARG_COMPETITION_ID = "competition_id"
private const val ARG_COMMUNITY_ID = "community_id"

class CompetitionsListFragment :
    BaseFragment(R.layout.fragment_competitions_list),
    CompetitionInteractionListener {

    private val viewBinding by viewBinding(FragmentCompetitionsListBinding::bind)
    private val viewModel: CompetitionsListViewModel by viewModel()
    private lateinit var channelsAdapter: CompetitionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // A missing argument makes the !! throw a NullPointerException before the view model is
        // initialised.
        viewModel.init(
            competitionId = arguments?.getString(ARG_COMPETITION_ID)!!,
            communityId = arguments?.getString(ARG_COMMUNITY_ID)!!
        )

        channelsAdapter = CompetitionAdapter(requireContext(), this)
        // Holds back scroll-state restoration until the adapter has items, so a saved position is
        // not lost while data loads.
        channelsAdapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = viewBinding.recyclerView
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = channelsAdapter

        // Observers use viewLifecycleOwner, so they are removed with the view and do not stack up
        // when it is recreated.
        viewModel.getCompetitionChannels()
            .observe(viewLifecycleOwner, NotNullObserver { it ->
                channelsAdapter.differ.submitList(it)
            })

        viewModel.messageEvent.observe(viewLifecycleOwner, EventObserver { resId ->
            activity?.showToastResId(resId)
        })

        // One flag drives all three empty-state views, so they are shown or hidden together.
        viewModel.emptyState.observe(viewLifecycleOwner, EventObserver { it ->
            viewBinding.imageEmpty.visibility = if (it) View.VISIBLE else View.GONE
            viewBinding.emptyText.visibility = if (it) View.VISIBLE else View.GONE
            viewBinding.emptyTitle.visibility = if (it) View.VISIBLE else View.GONE
        })

        // The channel's oldId becomes the chat id, and its channelId goes into the channel data.
        viewModel.openChatEvent.observe(viewLifecycleOwner, EventObserver { channelEntity ->
            ChatViewActivity.start(
                requireActivity(),
                ChatID(channelEntity.oldId),
                Message.ChannelData(channelEntity.channelId, null)
            )
        })

    }

    override fun onCompetitionClick(channel: CompetitionItem) {
        // The click is only posted as an event; the openChatEvent observer does the navigation.
        viewModel.openChatEvent.postEvent(channel.channelEntity)
    }

    companion object

}
