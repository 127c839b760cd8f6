/*
 * Shows a community's settings as a list and turns the view model's LiveData streams into
 * navigation, dialogs, toasts and closing the screen. The view model decides what happens, and the
 * activity only reacts. EventObserver handlers start other activities or show dialogs, and the
 * plain observers rebuild the list or open the permissions screen. Confirmations from the dialogs
 * go back to the view model through confirmDeleteCommunity, onLeaveCommunityConfirmed and
 * onMuteSelected. The community id extra must be present before onCreate runs.
 */
package se.elvivel.android.ui.community.settings

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.emptyObserver
import se.mitarix.utils.setVisibleOrGone
import se.mitarix.utils.showConfirmDialogWithOk
import se.mitarix.utils.showToastResId
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityCommunitySettingsBinding
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.ui.adminslogs.AdminsLogsListActivity
import se.elvivel.android.ui.appsettings.AppSettingsItemsAdapter
import se.elvivel.android.ui.chatcreation.FancyImageDialog
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.common.MuteV2ClickBottomDialogListener
import se.elvivel.android.ui.common.showMuteDialog
import se.elvivel.android.ui.community.adminlist.CommunityAdminListActivity
import se.elvivel.android.ui.community.communitymemberpermissions.CommunityMemberPermissionActivity
import se.elvivel.android.ui.community.communitymemberssearch.CommunityMembersListActivity
import se.elvivel.android.ui.zendesk.ContactSupportActivity

class CommunitySettingsActivity : BaseActivity(R.layout.activity_community_settings),
    MuteV2ClickBottomDialogListener {

    private val viewBinding: ActivityCommunitySettingsBinding by viewBinding(ActivityCommunitySettingsBinding::bind)
    private val viewModel: CommunitySettingsViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(viewBinding.content.toolbarView)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeButtonEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp)
            // An empty title leaves only the back arrow in the toolbar.
            title = ""
        }

        // Taps on the toolbar's navigation icon act like the system back button.
        viewBinding.content.setNavigationOnClickListener { onBackPressed() }

        // Without extras or the ARG_COMMUNITY_ID key, the !! throws NullPointerException and the
        // screen crashes. The returned stream goes to emptyObserver with this activity as owner,
        // and its values are not used here.
        viewModel.init(intent.extras!!.getString(ARG_COMMUNITY_ID)!!).emptyObserver(this)

        viewModel.settingsItems.observe(this) {
            // Each new list of settings items sets a fresh layout manager and adapter, so the
            // whole list is rebuilt rather than updated in place.
            viewBinding.recyclerView.layoutManager = LinearLayoutManager(this)
            viewBinding.recyclerView.adapter = AppSettingsItemsAdapter(it)
        }

        viewModel.showMembersEvent.observe(this, EventObserver {
            CommunityMembersListActivity.start(this, it)
        })

        viewModel.activityLogEvent.observe(this, EventObserver {
            AdminsLogsListActivity.start(this, it.chatId, it.communityId, null)
        })

        // Unlike the event streams, this is a plain observer: each value starts the permissions
        // screen for the current member and community once, and is then cleared so that a new
        // observer does not start it again.
        viewModel.ownPermissions.observe(this) {
            if (it == null) return@observe
            CommunityMemberPermissionActivity.start(
                activity = this,
                memberId = it.member.memberId,
                communityId = it.memberCommunityDataEntity.communityId,
            )
            viewModel.ownPermissions.value = null
        }

        viewModel.showChannelsEvent.observe(this, EventObserver {
            CommunityAdminListActivity.start(this, it)
        })

        viewModel.showMuteEvent.observe(this, EventObserver {
            // The chosen mute type comes back through onMuteTypeSelected, because this activity
            // implements MuteV2ClickBottomDialogListener.
            showMuteDialog()
        })

        viewModel.messageEvent.observe(this, EventObserver {
            showToastResId(it)
        })

        viewModel.closeEvent.observe(this, EventObserver {
            finish()
        })

        viewModel.confirmDialogEvent.observe(this, EventObserver { data ->
            FancyImageDialog(this).apply {
                setTitle(getString(data.title))
                setSubtitle(getString(data.subtitle))
                image.setVisibleOrGone(true)
                image.setImageResource(data.image)
                setConfirmButton(getString(data.actionLabel)) {
                    // Deletion goes ahead only after this confirmation. The view model can still
                    // answer with deleteCommunityNotAllowedEvent.
                    viewModel.confirmDeleteCommunity()
                }
            }.dialog.show()
        })

        viewModel.deleteCommunityNotAllowedEvent.observe(this, EventObserver {
            val dialogTitle = getString(R.string.delete_community_is_not_allowed)
            // The positive button opens the support screen with the fixed string community_page,
            // and any other way of closing the dialog does nothing.
            showConfirmDialogWithOk(
                dialogTitle,
                R.string.contact_support,
                onPositive = {
                    ContactSupportActivity.start(this, "community_page")
                },
            )
        })

        viewModel.leaveCommunityDialogEvent.observe(this, EventObserver { data ->
            FancyImageDialog(this).apply {
                setTitle(getString(data.title))
                setSubtitle(getString(data.subtitle))
                image.setVisibleOrGone(true)
                image.setImageResource(data.image)
                setConfirmButton(getString(data.actionLabel)) {
                    viewModel.onLeaveCommunityConfirmed()
                }
            }.dialog.show()
        })
    }

    override fun onMuteTypeSelected(muteType: MuteTypeV2) {
        // Forwards the selection unchanged, and the view model handles the result.
        viewModel.onMuteSelected(muteType)
    }

    companion object {
        /**
         * The extra key from which onCreate reads the community id, which must be a non-null
         * string.
         */
        private const val ARG_COMMUNITY_ID = "community_id"
    }
}
