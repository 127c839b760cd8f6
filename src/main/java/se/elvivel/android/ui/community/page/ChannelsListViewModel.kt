/*
 * Backs a screen listing a community's channels and lets the user join a channel, or join its
 * community and then the channel. init must run first: it stores the community id and source type
 * that later calls read, and starts a background refresh of the channel list. The screen collects
 * the flow from getChannels, which is rebuilt each time the community record emits, and reacts to
 * one-shot events for messages, completed joins and the empty state.
 */
package se.elvivel.android.ui.community.page

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.join.ChannelCommunityMemberDataDbJoin
import se.elvivel.android.repository.ChannelsRepository
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.ui.community.list.OpenCommunitySourceType
import se.elvivel.librarynetwork.api.ResultApi
import se.elvivel.librarynetwork.api.map

internal class ChannelsListViewModel(
    val channelsRepository: ChannelsRepository,
    val communityRepository: CommunityRepository,
) :
    ViewModel() {
        lateinit var searchText: String

        /**
         * Handed to joinCommunity unchanged; stays null when init receives none.
         */
        var sourceType: OpenCommunitySourceType? = null

        /**
         * Must be set through init before getChannels runs, or reading it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var communityId: String

        val channelJoinedEvent = MutableEventLiveData<ChannelEntity>()

        val joinChannelDialogEvent = MutableEventLiveData<ChannelCommunityMemberDataDbJoin>()
        val joinCommunityDialogEvent = MutableEventLiveData<ChannelCommunityMemberDataDbJoin>()
        /**
         * Carries string resource ids, not text, for the screen to resolve.
         */
        val messageEvent = MutableEventLiveData<Int>()
        val emptyStateEvent = MutableEventLiveData<Boolean>()

        fun init(communityId: String, sourceType: OpenCommunitySourceType?) {
            this.communityId = communityId
            this.sourceType = sourceType
            viewModelScope.launch {
                channelsRepository.updateChannelsList(communityId)
            }
        }

        /** The community's channels as they change, for the community as it changes. */
        @OptIn(ExperimentalCoroutinesApi::class)
        fun getChannels(): Flow<List<ChannelCommunityMemberDataDbJoin>> =
            communityRepository.observeCommunity(communityId).flatMapLatest { community ->
                getChannels(channelsRepository.observeCommunityChannels(communityId), community)
            }

        private fun getChannels(
            channels: Flow<List<ChannelCommunityMemberDataDbJoin>>,
            community: CommunityEntity?,
        ): Flow<List<ChannelCommunityMemberDataDbJoin>> =
            channels
                // Excludes the community's announcements channel
                .map { list ->
                    list.filter { mapChannel ->
                        mapChannel.channel.channelId != community?.announcementsChannelId
                    }
                }
                .map { list ->
                    emptyStateEvent.postEvent(list.isEmpty())
                    // Posted on every emission after filtering, so a community whose only channel
                    // is the announcements channel reports an empty state.
                    list
                }

        fun onJoinChannelClick(channel: ChannelEntity) {
            viewModelScope.launch {
                // Any result other than ResultApi.Success posts only the failure message and no
                // join event.
                if (channelsRepository.joinChannel(channel.channelId) is ResultApi.Success<*>) {
                    messageEvent.postEvent(R.string.channel_join_success)
                    channelJoinedEvent.postEvent(channel)
                } else {
                    messageEvent.postEvent(R.string.channel_join_failed)
                }
            }
        }

        fun onJoinCommunityClick(join: ChannelCommunityMemberDataDbJoin) {
            viewModelScope.launch {
                // Join community first, then join the channel
                val joined = communityRepository.joinCommunity(join.community!!, sourceType)
                // A failed community join is reused as the response, so the channel join is
                // skipped and the failure branch below runs.
                val response = if (joined is ResultApi.Success<*>) channelsRepository.joinChannel(join.channel.channelId) else joined
                // This checks the channel join step after the community join.
                if (response is ResultApi.Success<*>) {
                    messageEvent.postEvent(R.string.community_join_success)
                    channelJoinedEvent.postEvent(join.channel)
                } else {
                    // The same channel failure message covers a failure at either step.
                    messageEvent.postEvent(R.string.channel_join_failed)
                }
            }
        }
    }
