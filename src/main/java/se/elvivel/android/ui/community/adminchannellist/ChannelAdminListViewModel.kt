/*
 * Keeps the repository, the channel id and a pending permission-screen request in a view model, so
 * they outlive activity recreation.
 */
package se.elvivel.android.ui.community.adminchannellist

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import se.elvivel.android.repository.ChannelsRepository
import se.elvivel.android.ui.community.channelmemberssearch.ChannelMembersListViewModel

class ChannelAdminListViewModel(val channelsRepository: ChannelsRepository) : ViewModel() {
    val permissionRequests = MutableLiveData<ChannelMembersListViewModel.OpenChannelPermissionData>()
    /**
     * The activity assigns this in onCreate, and reading it earlier throws.
     */
    lateinit var channelId: String
}
