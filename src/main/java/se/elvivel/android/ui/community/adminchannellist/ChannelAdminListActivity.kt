/*
 * Shows the members of one channel in a vertical list and opens the permission screen for a tapped
 * member. The channel id comes from the "channel_id" extra and is stored on the view model. It
 * then drives a repository refresh and a member flow that feeds the adapter. Taps are posted to
 * the view model's permissionRequests live data, and an observer starts the screen.
 */
package se.elvivel.android.ui.community.adminchannellist

import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityChannelAdminListBinding
import se.elvivel.android.repository.ChannelsRepository
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.community.channelmemberpermissions.ChannelMemberPermissionActivity
import se.elvivel.android.ui.community.channelmemberssearch.ChannelMembersListViewModel
import se.elvivel.android.ui.community.communitymemberssearch.MembersListAdapter

class ChannelAdminListActivity : BaseActivity(R.layout.activity_channel_admin_list) {
    val viewModel by viewModel<ChannelAdminListViewModel>()
    private val viewBinding by viewBinding(ActivityChannelAdminListBinding::bind)
    private lateinit var adapter: MembersListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = MembersListAdapter { member ->
            viewModel.permissionRequests.value =
                ChannelMembersListViewModel.OpenChannelPermissionData(member.member.memberId, viewModel.channelId)
        }

        // The !! throws a NullPointerException if the activity is started without the "channel_id"
        // extra.
        val channelId = intent.getStringExtra("channel_id")!!
        setSupportActionBar(viewBinding.toolbar.toolbarView)
        supportActionBar?.apply {
            this.setDisplayHomeAsUpEnabled(true)
            this.setDisplayShowHomeEnabled(true)
            this.setHomeButtonEnabled(true)
            this.setDisplayShowTitleEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back)
        }
        // This must run before the flow below reads channelId, since a lateinit property throws if
        // it is read while unset.
        viewModel.channelId = channelId
        // Running in viewModelScope keeps the refresh alive across configuration changes until the
        // view model is cleared.
        viewModel.viewModelScope.launch {
            viewModel.channelsRepository.updateChannelAdmins(channelId)
        }

        viewBinding.recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        viewBinding.recyclerView.adapter = adapter

        // Live data replays its last value to a new observer, so resetting it to null after
        // starting the screen stops a recreated activity from opening it twice; the null check
        // skips that reset.
        viewModel.permissionRequests.observe(this) {
            if (it == null) return@observe
            ChannelMemberPermissionActivity.start(this, it.memberId, it.channelId)
            viewModel.permissionRequests.value = null
        }
        viewModel.channelsRepository.getChannelMembers(viewModel.channelId).map {
            it.map {
                ChannelsRepository.ChannelMember(
                    member = it.member,
                    channelDataEntity = it.memberChannelSettings
                )
            }
        }.asLiveData(viewModel.viewModelScope.coroutineContext).observe(this) {
            adapter.submitChannelMembers(it)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    companion object
}
