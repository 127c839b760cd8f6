/*
 * Shows the channels of one community in a list and sends each tapped channel to one of three
 * outcomes: open its chat, offer to join the community, or offer to join the channel. The
 * community id and open source come from the fragment arguments and are handed to the view model
 * once in onCreate, before any observers are attached. onChannelClick posts events into the view
 * model's own event LiveData, and the observers set up in onViewCreated react to them. So every
 * tap goes out to the view model and back into this fragment before any UI is shown. The join
 * buttons call back into the view model, whose later events open the chat, show toasts or toggle
 * the empty state.
 */
package se.elvivel.android.ui.community.page

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.NotNullObserver
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.showToastResId
import se.elvivel.android.R
import se.elvivel.android.databinding.DialogPngJoinBinding
import se.elvivel.android.databinding.FragmentChannelsBinding
import se.elvivel.android.db.entity.join.ChannelCommunityMemberDataDbJoin
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatcreation.ImageDialog
import se.elvivel.android.ui.chatview.ChatViewActivity
import se.elvivel.android.ui.common.BaseFragment
import se.elvivel.android.ui.community.list.OpenCommunitySourceType
import se.elvivel.android.util.extensions.isNotNullOrBlank

internal class ChannelsListFragment : BaseFragment(R.layout.fragment_channels), ChannelsListInteractionListener {

   private lateinit var channelsAdapter: ChannelsListAdapter
   private val viewBinding: FragmentChannelsBinding by viewBinding(FragmentChannelsBinding::bind)
   private val viewModel: ChannelsListViewModel by viewModel()

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      setHasOptionsMenu(true)

      // The community id is unwrapped with !!, so starting this fragment without
      // ARG_COMMUNITY_UID_KEY throws here; a missing source type is passed on as null.
      viewModel.init(
         communityId = arguments?.getString(ARG_COMMUNITY_UID_KEY)!!,
         sourceType = arguments?.getSerializable(ARG_COMMUNITY_OPEN_SOURCE) as OpenCommunitySourceType?
      )

      // The adapter is built in onCreate rather than with the view, so it and its list outlive
      // view recreation. PREVENT_WHEN_EMPTY holds back scroll-position restore until the list has
      // items.
      channelsAdapter = ChannelsListAdapter(requireContext(), this).also {
         it.stateRestorationPolicy =
            RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
      }
   }

   override fun onViewCreated(
      view: View,
      savedInstanceState: Bundle?
   ) {

      viewBinding.rc.layoutManager = LinearLayoutManager(viewBinding.rc.context)
      viewBinding.rc.adapter = channelsAdapter


      // The flow is only collected while the view lifecycle has an active observer, and each
      // emitted list goes to the adapter's differ.
      viewModel.getChannels()
         .asLiveData(viewModel.viewModelScope.coroutineContext)
         .observe(viewLifecycleOwner, NotNullObserver {
            channelsAdapter.differ.submitList(it)
         })


      // The chat is opened by the channel's oldId, while the channel's channelId travels
      // separately in ChannelData.
      viewModel.channelJoinedEvent.observe(
         viewLifecycleOwner, EventObserver { channel ->
            ChatViewActivity.start(
               requireActivity(),
               chatId = ChatID(channel.oldId),
               channelData = Message.ChannelData(channel.channelId, null)
            )
         }
      )

      viewModel.joinCommunityDialogEvent.observe(
         viewLifecycleOwner, EventObserver { channelsList ->
            val communityJoinDialogLayoutBinding = DialogPngJoinBinding.inflate(layoutInflater)
            val imageDialog = ImageDialog(requireActivity()).apply {
               setTitle(channelsList.channel.channelName)
               setSubtitle(getString(R.string.chat_create_join_community_bnt_label))
               showImageResource(R.drawable.ic_default_feed_avatar)
               addLayout(communityJoinDialogLayoutBinding.root)
               dialog.setOnDismissListener {
               }
            }
            communityJoinDialogLayoutBinding.dismissButton.setOnClickListener {
               imageDialog.dismiss()
            }
            communityJoinDialogLayoutBinding.joinButton.setOnClickListener {
               // The whole joined row goes to the view model here, not just the channel, so the
               // community is available to it.
               viewModel.onJoinCommunityClick(channelsList)

               imageDialog.dismiss()
            }
            communityJoinDialogLayoutBinding.messageText.text =
               getString(R.string.community_joinCommunityDialog_joinFeed_msg)

            imageDialog.show()
         }
      )

      viewModel.joinChannelDialogEvent.observe(
         viewLifecycleOwner, EventObserver { channelsList ->
            val communityJoinDialogLayoutBinding = DialogPngJoinBinding.inflate(layoutInflater)
            val imageDialog = ImageDialog(requireActivity()).apply {
               setTitle(channelsList.channel.channelName)

               // A channel with a null or blank avatar URL falls back to the default feed avatar.
               if (channelsList.channel.avatarImageUrl.isNotNullOrBlank()) {
                  showImage(Uri.parse(channelsList.channel.avatarImageUrl))
               } else {
                  showImageResource(R.drawable.ic_default_feed_avatar)
               }
               addLayout(communityJoinDialogLayoutBinding.root)
               dialog.setOnDismissListener {

               }

            }
            // Only the channel entity is captured for the join call, unlike the community dialog.
            val channelEntity = channelsList.channel
            communityJoinDialogLayoutBinding.dismissButton.setOnClickListener {
               imageDialog.dismiss()
            }
            communityJoinDialogLayoutBinding.joinButton.setOnClickListener {
               viewModel.onJoinChannelClick(channelEntity)

               imageDialog.dismiss()
            }
            communityJoinDialogLayoutBinding.messageText.text =
               getString(R.string.community_joinCommunityDialog_joinFeed_msg)

            imageDialog.show()
         }
      )

      viewModel.messageEvent.observe(
         viewLifecycleOwner, EventObserver {
            activity?.showToastResId(it)
         }
      )

      viewModel.emptyStateEvent.observe(
         viewLifecycleOwner, EventObserver {
            // A true event shows both the empty image and text; false hides both.
            viewBinding.imageEmpty.visibility = if (it) View.VISIBLE else View.GONE
            viewBinding.emptyText.visibility = if (it) View.VISIBLE else View.GONE
         }
      )
   }

   override fun onChannelClick(channelsList: ChannelCommunityMemberDataDbJoin) {
      // Not yet a member of the community: offer to join it first
      val hasMember =
         channelsList.community != null && !channelsList.community.isJoined
      val isParticipant = channelsList.memberChannelSettings != null

      // The branches are checked in order, so the community check wins. For example, a row with a
      // community that is not joined and with non-null memberChannelSettings still gets the
      // community dialog.
      when (true) {
         hasMember -> {
            viewModel.joinCommunityDialogEvent.postEvent(channelsList)
         }
         isParticipant -> {
            viewModel.channelJoinedEvent.postEvent(channelsList.channel)
         }
         else -> {

            // Reached when the community is null or already joined and there are no member channel
            // settings.
            viewModel.joinChannelDialogEvent.postEvent(channelsList)

         }
      }


   }


   companion object {
      /**
       * Callers must put the community id under this key as a String.
       */
      const val ARG_COMMUNITY_UID_KEY = "community_id"
      /**
       * Read back with getSerializable and cast to OpenCommunitySourceType.
       */
      const val ARG_COMMUNITY_OPEN_SOURCE = "community_open_source"
   }
}
