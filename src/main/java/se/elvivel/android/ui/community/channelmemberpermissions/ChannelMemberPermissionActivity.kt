/*
 * Shows one channel member's avatar, name, description and channel permission switches, and sends
 * permission changes back through the view model. The channel and member ids reach onCreate only
 * as intent extras written by start, and are passed to viewModel.init before any other view model
 * data is observed. Each LiveData observer only copies view model state into the views. Each
 * switch listener builds a complete permission set from the view model's current
 * memberChannelCommunityDbJoin settings and replaces only the flag that switch controls.
 */
package se.elvivel.android.ui.community.channelmemberpermissions

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.showMessageDialog
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityChannelMemberPermissionBinding
import se.elvivel.android.domain.api.ChannelMemberApi
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.common.image.SupertextImageRequest

class ChannelMemberPermissionActivity : BaseActivity(R.layout.activity_channel_member_permission) {

    /**
     * Supplied by Koin and scoped to this activity, so all the observers below read the same
     * instance.
     */
    private val viewModel by viewModel<ChannelMemberPermissionViewModel>()
    /**
     * Binds to the layout passed to the BaseActivity constructor, so the layout and the binding
     * class must stay matched.
     */
    private val viewBinding by viewBinding(ActivityChannelMemberPermissionBinding::bind)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(viewBinding.toolbar.toolbarView)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            it.setHomeButtonEnabled(true)
            it.setDisplayShowTitleEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_close_gray_24dp)
        }

        // The double-bang throws if the activity is started without the extras, which can happen
        // when it is not launched through start.
        val memberId = intent.getStringExtra(EXTRA_MEMBER_ID)!!
        val channelId = intent.getStringExtra(EXTRA_CHANNEL_ID)!!

        // The empty observer keeps the LiveData returned by init active for this activity's
        // lifecycle. Nothing here reads its value.
        viewModel
            .init(channelId, memberId)
            .observe(this@ChannelMemberPermissionActivity) { }

        // Nothing in this file enables this switch again, and toggleSettings does not include it.
        // It still shows the checked state from channelSettings.
        viewBinding.writePosts.switchMaterialView.isEnabled = false

        viewModel.member.observe(this@ChannelMemberPermissionActivity) {
            val image = it.avatarThumbnailUrl
            // A member without a thumbnail URL gets a letter avatar built from their name and id.
            if (image != null) {
                SupertextImageRequest.fromContext(this@ChannelMemberPermissionActivity, image)
                    .apply { options.centerCrop = true; options.showPlaceholder = true }
                    .loadIntoView(viewBinding.avatar.avatarView)
            } else {
                viewBinding.avatar.setLettersAvatarData(it.memberName, it.memberId)
            }
        }

        viewModel.memberName.observe(this@ChannelMemberPermissionActivity) {
            viewBinding.memberName.text = it
        }

        viewModel.memberDescription.observe(this@ChannelMemberPermissionActivity) {
            viewBinding.memberDescription.text = it
        }

        // setChecked here fires the switches' change listeners. Those calls are not presses, so
        // the isPressed checks below ignore them and no update is sent.
        viewModel.channelSettings.observe(this@ChannelMemberPermissionActivity) {
            viewBinding.writePosts.setChecked(it.permissionWritePost)
            viewBinding.deleteAnyPosts.setChecked(it.permissionDeletePost)
            viewBinding.deleteComments.setChecked(it.permissionDeleteComments)
            viewBinding.manageChannelInfo.setChecked(it.permissionManageChannelInfo)
            viewBinding.manageAdmins.setChecked(it.permissionManageAdmins)
        }

        // This observer only enables or disables switches. The checked state comes from
        // channelSettings and isAdmin.
        viewModel.toggleSettings.observe(this@ChannelMemberPermissionActivity) {
            viewBinding.deleteAnyPosts.switchMaterialView.isEnabled = it.deleteAnyPosts
            viewBinding.deleteComments.switchMaterialView.isEnabled = it.deleteComments
            viewBinding.manageChannelInfo.switchMaterialView.isEnabled = it.manageChannelInfo
            viewBinding.manageAdmins.switchMaterialView.isEnabled = it.manageAdmins
            viewBinding.promoteAdmin.switchMaterialView.isEnabled = it.promoteAdmin
        }

        viewModel.isAdmin.observe(this@ChannelMemberPermissionActivity) {
            // Checked state for promoteAdmin comes from isAdmin, not from channelSettings.
            viewBinding.promoteAdmin.setAsCheck(it)
        }

        viewModel.errorMessage.observe(this@ChannelMemberPermissionActivity) {
            // The empty lambda means nothing further happens when the dialog is dismissed.
            showMessageDialog(it) { }
        }

        // view.isPressed is true only while the user is touching the switch. This keeps changes
        // made in code from calling the view model again.
        viewBinding.promoteAdmin.setOnCheckedChangeListener { view, isChecked ->
            if (view.isPressed) {
                viewModel.onPromoteToAdminChanged(isChecked)
            }
        }

        // Positional order in these PermissionsChannel calls is deletePost, manageAdmins,
        // manageChannelInfo, writePost, deleteComments. Each listener puts isChecked in its own
        // slot and copies the other four. For example, here writePost becomes isChecked and the
        // rest keep their stored values.
        viewBinding.writePosts.setOnCheckedChangeListener { view, isChecked ->
            if (view.isPressed) {
                viewModel.updatePermission(ChannelMemberApi.PermissionsChannel(viewModel.memberChannelCommunityDbJoin.memberChannelSettings.permissionDeletePost,
                    viewModel.memberChannelCommunityDbJoin.memberChannelSettings.permissionManageAdmins,
                    viewModel.memberChannelCommunityDbJoin.memberChannelSettings.permissionManageChannelInfo,
                    isChecked,
                    viewModel.memberChannelCommunityDbJoin.memberChannelSettings.permissionDeleteComments))
            }
        }

        // isChecked goes in the first, delete-post slot.
        viewBinding.deleteAnyPosts.setOnCheckedChangeListener { view, isChecked ->
            if (view.isPressed) {
                viewModel.updatePermission(ChannelMemberApi.PermissionsChannel(isChecked,
                    viewModel.memberChannelCommunityDbJoin.memberChannelSettings.permissionManageAdmins,
                    viewModel.memberChannelCommunityDbJoin.memberChannelSettings.permissionManageChannelInfo,
                    viewModel.memberChannelCommunityDbJoin.memberChannelSettings.permissionWritePost,
                    viewModel.memberChannelCommunityDbJoin.memberChannelSettings.permissionDeleteComments))
            }
        }

        // isChecked goes in the last, delete-comments slot.
        viewBinding.deleteComments.setOnCheckedChangeListener { view, isChecked ->
            if (view.isPressed) {
                viewModel.updatePermission(ChannelMemberApi.PermissionsChannel(viewModel.memberChannelCommunityDbJoin.memberChannelSettings.permissionDeletePost,
                    viewModel.memberChannelCommunityDbJoin.memberChannelSettings.permissionManageAdmins,
                    viewModel.memberChannelCommunityDbJoin.memberChannelSettings.permissionManageChannelInfo,
                    viewModel.memberChannelCommunityDbJoin.memberChannelSettings.permissionWritePost,
                    isChecked))
            }
        }

        // isChecked goes in the third, channel-info slot.
        viewBinding.manageChannelInfo.setOnCheckedChangeListener { view, isChecked ->
            if (view.isPressed) {
                viewModel.updatePermission(ChannelMemberApi.PermissionsChannel(viewModel.memberChannelCommunityDbJoin.memberChannelSettings.permissionDeletePost,
                    viewModel.memberChannelCommunityDbJoin.memberChannelSettings.permissionManageAdmins,
                    isChecked,
                    viewModel.memberChannelCommunityDbJoin.memberChannelSettings.permissionWritePost,
                    viewModel.memberChannelCommunityDbJoin.memberChannelSettings.permissionDeleteComments))
            }
        }

        // isChecked goes in the second, manage-admins slot.
        viewBinding.manageAdmins.setOnCheckedChangeListener { view, isChecked ->
            if (view.isPressed) {
                viewModel.updatePermission(ChannelMemberApi.PermissionsChannel(viewModel.memberChannelCommunityDbJoin.memberChannelSettings.permissionDeletePost,
                    isChecked,
                    viewModel.memberChannelCommunityDbJoin.memberChannelSettings.permissionManageChannelInfo,
                    viewModel.memberChannelCommunityDbJoin.memberChannelSettings.permissionWritePost,
                    viewModel.memberChannelCommunityDbJoin.memberChannelSettings.permissionDeleteComments))
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home button shows the close icon set in onCreate, and it just finishes the
            // activity without sending anything.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val EXTRA_MEMBER_ID = "extra_member_id"
        private const val EXTRA_CHANNEL_ID = "extra_channel_id"

        /**
         * Writes both extras that onCreate requires with the double-bang. Use this method to open
         * the screen so neither extra is missing.
         */
        fun start(activity: BaseActivity, memberId: String, channelId: String) {
            val intent = Intent(activity, ChannelMemberPermissionActivity::class.java)
            intent.putExtra(EXTRA_CHANNEL_ID, channelId)
            intent.putExtra(EXTRA_MEMBER_ID, memberId)
            activity.startActivity(intent)
        }
    }
}
