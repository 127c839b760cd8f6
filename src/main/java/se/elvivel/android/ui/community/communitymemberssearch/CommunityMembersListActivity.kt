/*
 * Shows a searchable list of members for one community and opens a member's permission screen when
 * a row is tapped. The community id arrives as an intent extra and is stored on the view model
 * before the search bar's text changes are passed to the view model. The view model returns a
 * LiveData of members that feeds the adapter. It also drives a placeholder panel and a one-shot
 * navigation LiveData, and this activity observes both. Tapping a row writes to that navigation
 * LiveData instead of starting the screen directly, and its observer starts the screen and then
 * clears the value.
 */
package se.elvivel.android.ui.community.communitymemberssearch

import android.content.Intent
import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.observeTextChanges
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityCommunityMembersListBinding
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.community.communitymemberpermissions.CommunityMemberPermissionActivity

class CommunityMembersListActivity : BaseActivity(R.layout.activity_community_members_list) {
    private val viewModel: CommunityMembersListViewModel by viewModel()
    /**
     * The binding binds to the view already inflated from the layout passed to BaseActivity; it
     * does not inflate a second copy.
     */
    private val viewBinding: ActivityCommunityMembersListBinding by viewBinding({ ActivityCommunityMembersListBinding.bind(it) })
    private lateinit var adapter: MembersListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The click only records a request. The community id is read from the view model when the
        // row is tapped, so it is the value set below.
        adapter = MembersListAdapter { member ->
            viewModel.openPermissionData.value = CommunityMemberPermissionActivity.OpenCommunityPermissionData(memberId = member.member.memberId, communityId = viewModel.communityId)
        }
        // The non-null assertion throws if the extra is absent, so this screen must be opened
        // through start().
        val communityId = intent.getStringExtra(ARG_COMMUNITY_ID)!!
        setSupportActionBar(viewBinding.toolbar.toolbarView)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeButtonEnabled(true)
            setDisplayShowTitleEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back)
        }


        // This must happen before listenSearchInput, because each search reads the lateinit
        // communityId and would fail if it were unset.
        viewModel.communityId = communityId
        // The empty-search placeholder is shown before any text is typed.
        viewModel.placeholderData.value = CommunityMembersListViewModel.PlaceholderData(R.string.empty_search_title, R.string.empty_search_description, R.drawable.ic_empty)

        viewBinding.communityList.layoutManager = LinearLayoutManager(this)
        viewBinding.communityList.adapter = adapter

        // A new LiveData is built for this call. Each text change flows through the view model's
        // debounce and search, and the resulting list replaces the adapter's contents.
        val searchFlowData = viewModel.listenSearchInput(viewBinding.searchBar.observeTextChanges())

        searchFlowData.observe(this) {
            adapter.submitCommunityMembers(it)
        }

        // A null value hides the centre panel, which the view model sets when a search returns
        // members. Any other value fills the panel and shows it.
        viewModel.placeholderData.observe(this) {
            if (it == null) {
                viewBinding.center.visibility = View.GONE
            } else {
                viewBinding.center.visibility = View.VISIBLE
                viewBinding.description.text = getString(it.description)
                viewBinding.title.text = getString(it.title)
                viewBinding.image.setImageResource(it.image)
            }
        }

        // The value is reset to null after starting the screen. This stops the activity from
        // opening it again when the observer receives the last value once more, for example after
        // recreation. That reset also comes back here, which is why null returns early.
        viewModel.openPermissionData.observe(this) {
           if (it == null) return@observe
           CommunityMemberPermissionActivity.start(this,it.memberId, it.communityId)
           viewModel.openPermissionData.value = null
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow closes this screen and returns to the previous one.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val ARG_COMMUNITY_ID = "community_id"

        fun start(activity: Activity, communityId: String) {
            activity.startActivity(Intent(activity, CommunityMembersListActivity::class.java).putExtra(ARG_COMMUNITY_ID, communityId))
        }
    }

}
