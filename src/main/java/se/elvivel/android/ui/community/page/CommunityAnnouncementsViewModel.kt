/*
 * Holds the state for a community's announcements page. onCreated starts a background refresh.
 * getAnnouncementsMessages exposes the channel's posts as LiveData through
 * AnnouncementsMessagesFlow, which also fills limitWarning.
 */
package se.elvivel.android.ui.community.page

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.elvivel.android.domain.message.Message
import se.mitarix.utils.AppSP
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.repository.ChannelsRepository
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.chatview.ActionMenuChatFactory
import se.elvivel.android.ui.favorite.BaseMessageListViewModel
import se.elvivel.librarycurrentuser.CurrentUser

class CommunityAnnouncementsViewModel(
    repository: Repository,
    val resourceProvider: ResourceProvider,
    featureGate: FeatureGate,
    actionMenuChatFactory: ActionMenuChatFactory,
    appSp: AppSP,
    val currentUser: CurrentUser,
    val communityRepository: CommunityRepository,
    val channelsRepository: ChannelsRepository
) : BaseMessageListViewModel(appSp, featureGate, repository, actionMenuChatFactory) {
    /**
     * Null when the community has 10 or fewer announcements, otherwise the formatted warning;
     * written only while the announcements LiveData is being collected.
     */
    val limitWarning = MutableLiveData<String?>()

    fun onCreated(data: Message.ChannelData) {
        // Runs in viewModelScope, so the refresh is cancelled when the ViewModel is cleared.
        viewModelScope.launch { onCreatedCoroutine(data) }
    }

    /**
     * Each call builds a new flow and LiveData; collection of the flow starts when that LiveData
     * becomes active.
     */
    fun getAnnouncementsMessages(data: Message.ChannelData): LiveData<List<Repository.MessageAndChatData>> =
        AnnouncementsMessagesFlow(repository.getChannelPosts(data), this).asLiveData()
}
