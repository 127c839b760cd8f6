/*
 * Shows a searchable list of one channel's members and opens a member's permission screen when a
 * row is tapped. onCreate reads the channel id from the intent and hands it to the view model. It
 * feeds the search bar's text into listenSearchInput and passes each result list to the adapter.
 * It renders placeholderData as the placeholder group and launches the permission activity when
 * openPermissionData is set.
 */
package se.elvivel.android.ui.community.channelmemberssearch

import android.os.Bundle
import android.view.MenuItem
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.observeTextChanges
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityChannelMembersListBinding
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.community.channelmemberpermissions.ChannelMemberPermissionActivity
import se.elvivel.android.ui.community.communitymemberssearch.MembersListAdapter

class ChannelMembersListActivity : BaseActivity(R.layout.activity_channel_members_list) {

    companion object {
        const val CHANNEL_ID = "channel_id"
    }

    private val viewModel: ChannelMembersListViewModel by viewModel()

    private val viewBinding: ActivityChannelMembersListBinding by viewBinding(ActivityChannelMembersListBinding::bind)

    lateinit var adapter: MembersListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The click lambda reads viewModel.channelId only when a row is tapped, so that value is
        // already set by then; the tap goes through openPermissionData instead of starting the
        // activity here.
        adapter = MembersListAdapter { data ->
            viewModel.openPermissionData.value = ChannelMembersListViewModel.OpenChannelPermissionData(
                memberId = data.member.memberId,
                channelId = viewModel.channelId
            )
        }

        val channelId = intent.getStringExtra(CHANNEL_ID)!!

        setSupportActionBar(viewBinding.toolbar.toolbarView)
        supportActionBar?.let {
            it.setDisplayUseLogoEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(true)
            it.setLogo(R.drawable.ic_stxt_app_icon_toolbar)
        }

        // Must be assigned before listenSearchInput runs, because every search reads this lateinit
        // property.
        viewModel.channelId = channelId

        // Shows the search hint before anything is typed.
        viewModel.placeholderData.value = ChannelMembersListViewModel.PlaceholderData(
            title = R.string.search_field_placeholder_title,
            description = R.string.search_field_placeholder_description,
            image = R.drawable.search_logo)

        viewBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        viewBinding.recyclerView.adapter = adapter

        // Each emitted list replaces the adapter's members, and the observation follows this
        // activity's lifecycle.
        viewModel.listenSearchInput(viewBinding.searchBar.observeTextChanges())
            .observe(this) {
                adapter.submitChannelMembers(it)
            }

        // A null value means results are showing, so the placeholder is hidden; otherwise the
        // group shows the given title, description and image.
        viewModel.placeholderData.observe(this) {
            if (it == null) {
                viewBinding.placeholderGroup.isGone = true
            } else {
                viewBinding.placeholderGroup.isVisible = true
                viewBinding.description.text = getString(it.description)
                viewBinding.title.text = getString(it.title)
                viewBinding.placeholderImage.setImageResource(it.image)
            }
        }

        viewModel.openPermissionData.observe(this) { data ->
            if (data == null) return@observe
            ChannelMemberPermissionActivity.start(
                activity = this@ChannelMembersListActivity,
                memberId = data.memberId,
                channelId = data.channelId)
            // Clearing the value stops the retained request from launching the screen again when
            // observers re-attach, for example after rotation; the null check above ignores this
            // reset.
            viewModel.openPermissionData.value = null
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow only finishes this activity.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
