/*
 * Shows the administrators of one community in a list and opens a member's permission screen when
 * a row is tapped. onCreate reads the community id from the intent and passes it to the view
 * model, which refreshes the admins. It then binds the list to the view model's admins LiveData.
 * Row taps go through the view model's openPermissionData, which the activity observes, acts on
 * and then clears.
 */
package se.elvivel.android.ui.community.adminlist

import android.content.Intent
import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityCommunityAdminListBinding
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.community.communitymemberpermissions.CommunityMemberPermissionActivity
import se.elvivel.android.ui.community.communitymemberssearch.MembersListAdapter

class CommunityAdminListActivity : BaseActivity(R.layout.activity_community_admin_list) {

    companion object {
        fun start(activity: Activity, communityId: String) {
            // The extra key must match the one read in onCreate.
            activity.startActivity(Intent(activity, CommunityAdminListActivity::class.java).putExtra("community_id", communityId))
        }
    }

    private val viewModel: CommunityAdminListViewModel by viewModel()
    private val viewBinding: ActivityCommunityAdminListBinding by viewBinding(ActivityCommunityAdminListBinding::bind)

    private lateinit var adapter: MembersListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tapping a member posts to openPermissionData instead of navigating directly; the observer
        // below starts the permission screen.
        adapter = MembersListAdapter { data ->
            viewModel.openPermissionData.value = CommunityMemberPermissionActivity.OpenCommunityPermissionData(data.member.memberId, viewModel.communityId)
        }

        // Throws if the activity was started without this extra, so it must be launched through
        // start.
        val communityId = intent.getStringExtra("community_id")!!

        setSupportActionBar(viewBinding.toolbar.toolbarView)
        supportActionBar?.apply {
            this.setDisplayHomeAsUpEnabled(true)
            this.setDisplayShowHomeEnabled(true)
            this.setHomeButtonEnabled(true)
            this.setDisplayShowTitleEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close)
        }
        // Must run before getCommunityAdminsLiveData below and before any tap, because it sets the
        // view model's communityId, which both read.
        viewModel.updateAdmins(communityId)

        viewBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        viewBinding.recyclerView.adapter = adapter

        viewModel.openPermissionData.observe(this) {
            // Skips the null written by the reset below.
            if (it == null) return@observe
            CommunityMemberPermissionActivity.start(this, it.memberId, it.communityId)
            // Clears the request because the view model survives a configuration change; without
            // this, the new observer would receive the old value and open the permission screen
            // again.
            viewModel.openPermissionData.value = null
        }

        viewModel.getCommunityAdminsLiveData().observe(this) {
            adapter.submitCommunityMembers(it)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up button, shown as a close icon, only finishes this screen.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
