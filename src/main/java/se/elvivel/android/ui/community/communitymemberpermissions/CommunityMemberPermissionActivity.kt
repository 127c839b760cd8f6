/*
 * Shows one community member's profile and permission switches and sends the viewer's switch
 * changes to the view model. The caller passes the member and community ids through start, and
 * onCreate reads them back for viewModel.init. onCreate then binds view-model LiveData to the
 * views: member data sets the switch states, and separate streams decide which rows are read-only
 * checks and which switches are enabled. Each touch on a permission switch builds a full six-flag
 * PermissionsCommunity from viewModel.communityMember with the one changed flag swapped in. The
 * admin switch uses its own view-model call instead.
 */
package se.elvivel.android.ui.community.communitymemberpermissions

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.showMessageDialog
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityCommunityMemberPermissionBinding
import se.elvivel.android.domain.api.CommunityMemberApi
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.common.image.SupertextImageRequest

class CommunityMemberPermissionActivity : BaseActivity(R.layout.activity_community_member_permission) {

    private val viewBinding by viewBinding(ActivityCommunityMemberPermissionBinding::bind)
    private val viewModel: CommunityMemberPermissionViewModel by viewModel()

    companion object {

        // Intent extra keys shared by start, which writes them, and onCreate, which reads them
        // back.
        private const val EXTRA_COMMUNITY_ID = "extra_community_id"
        private const val EXTRA_COMMUNITY_MEMBER_ID = "extra_community_member_id"

        // Launches this screen from any BaseActivity with the two ids this screen needs; onCreate
        // relies on both extras being present.
        fun start(activity: BaseActivity, memberId: String, communityId: String) {
            val intent = Intent(activity, CommunityMemberPermissionActivity::class.java)
            intent.putExtra(EXTRA_COMMUNITY_ID, communityId)
            intent.putExtra(EXTRA_COMMUNITY_MEMBER_ID, memberId)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shows a back arrow in the toolbar; its click arrives as android.R.id.home in
        // onOptionsItemSelected.
        setSupportActionBar(viewBinding.toolbar.toolbarView)
        supportActionBar?.apply {
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setDisplayShowTitleEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_black)
        }

        // The !! throws if the activity was started without these extras, so every launch must set
        // both keys, as start does.
        val communityMemberId = intent.getStringExtra(EXTRA_COMMUNITY_MEMBER_ID)!!
        val communityId = intent.getStringExtra(EXTRA_COMMUNITY_ID)!!
        // Observed only to keep the combined member data flowing into the view model
        viewModel.init(communityId, communityMemberId).observe(this) { }
        // This switch stays disabled for the whole activity, since the enabledTogglesLiveData
        // observer below never sets it.
        viewBinding.postAnnouncements.switchMaterialView.isEnabled = false
        viewModel.isAdminLiveData.observe(this) { isChecked ->
            viewBinding.promoteToAdmin.isChecked = isChecked
        }
        viewModel.errorMessageLiveData.observe(this) { errorMessage ->
            showMessageDialog(errorMessage) {

            }
        }
        // Checking isPressed passes on only touch-driven changes, so setting isChecked from an
        // observer does not send an update back to the view model.
        viewBinding.promoteToAdmin.setOnCheckedChangeListener { view, isChecked ->
            if (view.isPressed) {
                // Admin promotion is not one of the six PermissionsCommunity flags, so it goes
                // through its own view-model call.
                viewModel.onPromoteToAdminChanged(isChecked)
            }
        }
        viewBinding.postAnnouncements.setOnCheckedChangeListener { view, isChecked ->
            if (view.isPressed) {
                // PermissionsCommunity takes its flags by position: delete announcement, manage
                // admins, manage community info, post announcement, delete comments, manage
                // channels. Each listener copies the other five from viewModel.communityMember,
                // which must already be loaded when the user taps.
                viewModel.updatePermission(
                    CommunityMemberApi.PermissionsCommunity(
                        viewModel.communityMember.memberCommunityData.permissionDeleteAnnouncement,
                        viewModel.communityMember.memberCommunityData.permissionManageAdmins,
                        viewModel.communityMember.memberCommunityData.permissionManageCommunityInfo,
                        isChecked,
                        viewModel.communityMember.memberCommunityData.permissionDeleteComments,
                        viewModel.communityMember.memberCommunityData.permissionManageChannels
                    )
                )
            }
        }

        viewBinding.deleteAnnouncements.setOnCheckedChangeListener { view, isChecked ->
            if (view.isPressed) {
                // For example, if the member has only post announcement set and the user turns on
                // delete announcements, the request carries true, false, false, true, false,
                // false.
                viewModel.updatePermission(
                    CommunityMemberApi.PermissionsCommunity(
                        isChecked,
                        viewModel.communityMember.memberCommunityData.permissionManageAdmins,
                        viewModel.communityMember.memberCommunityData.permissionManageCommunityInfo,
                        viewModel.communityMember.memberCommunityData.permissionPostAnnouncement,
                        viewModel.communityMember.memberCommunityData.permissionDeleteComments,
                        viewModel.communityMember.memberCommunityData.permissionManageChannels
                    )
                )
            }
        }
        viewBinding.deleteComments.setOnCheckedChangeListener { view, isChecked ->
            if (view.isPressed) {
                viewModel.updatePermission(
                    CommunityMemberApi.PermissionsCommunity(
                        viewModel.communityMember.memberCommunityData.permissionDeleteAnnouncement,
                        viewModel.communityMember.memberCommunityData.permissionManageAdmins,
                        viewModel.communityMember.memberCommunityData.permissionManageCommunityInfo,
                        viewModel.communityMember.memberCommunityData.permissionPostAnnouncement,
                        isChecked,
                        viewModel.communityMember.memberCommunityData.permissionManageChannels
                    )
                )
            }
        }
        viewBinding.editProfile.setOnCheckedChangeListener { view, isChecked ->
            if (view.isPressed) {
                viewModel.updatePermission(
                    CommunityMemberApi.PermissionsCommunity(
                        viewModel.communityMember.memberCommunityData.permissionDeleteAnnouncement,
                        viewModel.communityMember.memberCommunityData.permissionManageAdmins,
                        isChecked,
                        viewModel.communityMember.memberCommunityData.permissionPostAnnouncement,
                        viewModel.communityMember.memberCommunityData.permissionDeleteComments,
                        viewModel.communityMember.memberCommunityData.permissionManageChannels
                    )
                )
            }
        }
        // The flag changed here is the second argument, manage admins; the other five are read
        // from the current member data at tap time.
        viewBinding.toggleManageAdmin.setOnCheckedChangeListener { view, isChecked ->
            if (view.isPressed) {
                viewModel.updatePermission(
                    CommunityMemberApi.PermissionsCommunity(
                        viewModel.communityMember.memberCommunityData.permissionDeleteAnnouncement,
                        isChecked,
                        viewModel.communityMember.memberCommunityData.permissionManageCommunityInfo,
                        viewModel.communityMember.memberCommunityData.permissionPostAnnouncement,
                        viewModel.communityMember.memberCommunityData.permissionDeleteComments,
                        viewModel.communityMember.memberCommunityData.permissionManageChannels
                    )
                )
            }
        }
        viewBinding.toggleManageChannels.setOnCheckedChangeListener { view, isChecked ->
            if (view.isPressed) {
                viewModel.updatePermission(
                    CommunityMemberApi.PermissionsCommunity(
                        viewModel.communityMember.memberCommunityData.permissionDeleteAnnouncement,
                        viewModel.communityMember.memberCommunityData.permissionManageAdmins,
                        viewModel.communityMember.memberCommunityData.permissionManageCommunityInfo,
                        viewModel.communityMember.memberCommunityData.permissionPostAnnouncement,
                        viewModel.communityMember.memberCommunityData.permissionDeleteComments,
                        isChecked
                    )
                )
            }
        }

        // Rows that hold for good (the owner's, and the viewer's own granted permissions) show as a
        // read-only check; the others as switches.
        viewModel.checkTogglesLiveData.observe(this) {
            viewBinding.toggleManageAdmin.setAsCheck(it.manageAdmins)
            viewBinding.promoteToAdmin.setAsCheck(it.promoteAdmin)
            viewBinding.postAnnouncements.setAsCheck(it.postAnnouncements)
            viewBinding.deleteAnnouncements.setAsCheck(it.deleteAnyAnnouncement)
            viewBinding.deleteComments.setAsCheck(it.deleteComments)
            viewBinding.toggleManageChannels.setAsCheck(it.manageChannels)
            viewBinding.editProfile.setAsCheck(it.manageCommunityInfo)
        }

        // The switches the viewer may change. postAnnouncements is left out here on purpose; see
        // where it is disabled in onCreate.
        viewModel.enabledTogglesLiveData.observe(this) {
            viewBinding.toggleManageAdmin.switchMaterialView.isEnabled = it.manageAdmins
            viewBinding.promoteToAdmin.switchMaterialView.isEnabled = it.promoteAdmin
            viewBinding.deleteAnnouncements.switchMaterialView.isEnabled = it.deleteAnyAnnouncement
            viewBinding.deleteComments.switchMaterialView.isEnabled = it.deleteComments
            viewBinding.editProfile.switchMaterialView.isEnabled = it.manageCommunityInfo
            viewBinding.toggleManageChannels.switchMaterialView.isEnabled = it.manageChannels

        }

        // These assignments change the switches without a press, so the isPressed checks above
        // keep them from sending updates.
        viewModel.communityMemberDataLiveData.observe(this) {
            viewBinding.postAnnouncements.isChecked = it.permissionPostAnnouncement
            viewBinding.deleteAnnouncements.isChecked = it.permissionDeleteAnnouncement
            viewBinding.deleteComments.isChecked = it.permissionDeleteComments
            viewBinding.editProfile.isChecked = it.permissionManageCommunityInfo
            viewBinding.toggleManageAdmin.isChecked = it.permissionManageAdmins
            viewBinding.toggleManageChannels.isChecked = it.permissionManageChannels
        }

        viewModel.communityMemberProfileInfoLiveData.observe(this) { communityMember ->
            if (communityMember.avatarThumbnailUrl != null) {
                SupertextImageRequest.fromContext(this, communityMember.avatarThumbnailUrl).apply {
                    options.centerCrop = true
                    options.showPlaceholder = true
                }.loadIntoView(viewBinding.avatarView.avatarView)
            } else {
                viewBinding.avatarView.setLettersAvatarData(
                    communityMember.memberName,
                    communityMember.memberId
                )
            }
        }

        viewModel.communityMemberNameLiveData.observe(this) {
            viewBinding.communityMemberName.text = it
        }

        viewModel.communityMemberBioLiveData.observe(this) {
            viewBinding.communityMemberDescription.text = it
        }
    }

    /**
     * The toolbar back arrow closes this screen; any other menu item is passed on to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Holds the same member id and community id pair that start puts into the intent.
     */
    data class OpenCommunityPermissionData(val memberId: String, val communityId: String)
}
