/*
 * Acts as the second stage of the init pipeline. For each community snapshot it stores the
 * snapshot in the view model, posts a rebuilt list of settings rows, then emits Unit downstream to
 * the LiveData. Which rows appear depends on the member flags: admins get an administration
 * section, everyone gets the mute section, and the dangerous section holds delete for owners or
 * leave for everyone else. Each row carries a click lambda that posts an event or calls a view
 * model action, reading view model state when tapped rather than when built.
 */
package se.elvivel.android.ui.community.settings

import kotlinx.coroutines.flow.FlowCollector
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.R
import se.elvivel.android.db.entity.join.CommunityDbJoin
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.appsettings.AppSettingItem
import se.elvivel.android.ui.appsettings.AppSettingItemType
import se.elvivel.android.ui.community.page.ActivityLogData

class CommunitySettingsViewModelInitMapCollector(
    private val downstream: FlowCollector<Unit>,
    private val viewModel: CommunitySettingsViewModel,
) : FlowCollector<CommunityDbJoin?> {
    override suspend fun emit(value: CommunityDbJoin?) {
        // Must come before the rows are built, because the mute text lookup below and the row
        // lambdas read viewModel.community rather than value.
        viewModel.community = value
        // postValue can be called from the collector's thread; if several lists are posted before
        // the main thread runs, observers receive only the last.
        viewModel.settingsItems.postValue(
            value.getSettingsItemsList(
                muteText = viewModel.resourceProvider.getString(viewModel.community?.channel?.muteType?.titleResId!!)
            )
        )
        // Emitted after community is set and the rows are posted, so each Unit seen by observers
        // of init follows a matching state update.
        downstream.emit(Unit)
    }

    private fun CommunityDbJoin?.getSettingsItemsList(muteText: String) = buildList {
        // A null receiver or missing member data counts as neither admin nor owner, so such a user
        // sees only the mute and leave rows.
        val isAdmin = this@getSettingsItemsList?.memberCommunityData?.isAdmin == true
        val isOwner = this@getSettingsItemsList?.memberCommunityData?.isOwner == true

        if (isAdmin) {
            add(AppSettingItem(R.string.community_administration, type = AppSettingItemType.Header.instance))
            add(AppSettingItem(R.string.show_members, iconRes = R.drawable.ic_group_24px) { viewModel.showMembersEvent.postEvent(viewModel.communityID) })
            add(AppSettingItem(R.string.view_activity_log, iconRes = R.drawable.ic_list_24px) {
                // Ids come from the snapshot held at tap time, so a row built from an older
                // snapshot still acts on the latest one.
                val id = ChatID(viewModel.community!!.community.announcementsConvId)
                viewModel.activityLogEvent.postEvent(ActivityLogData(id, viewModel.community!!.community.id))
            })
            add(AppSettingItem(R.string.show_own_super_power, iconRes = R.drawable.ic_secret_24px) { viewModel.onShowOwnAdminPermissionsClicked() })
            add(AppSettingItem(R.string.show_channels, iconRes = R.drawable.ic_chat_24px) { viewModel.showChannelsEvent.postEvent(viewModel.communityID) })
        }

        add(AppSettingItem(R.string.mute, type = AppSettingItemType.Header.instance))
        add(AppSettingItem(R.string.muted, description = muteText, iconRes = R.drawable.ic_mute_24px) { viewModel.showMuteEvent.postEvent(viewModel.communityID) })

        add(AppSettingItem(R.string.generics_dangerous_area, type = AppSettingItemType.Header.instance))
        if (isOwner) {
            add(AppSettingItem(R.string.community_delete, iconRes = R.drawable.ic_warning_24px) {
                val count = viewModel.community?.community?.membersCount!!
                // Read from remote config when tapped. With a limit of 50, a community of 50
                // members still gets the confirmation dialog, while 51 posts the not-allowed
                // event, because the check is strictly greater.
                val max = viewModel.featureGate.remoteConfig.removeCommunityUsersLimit.toInt()

                // Too many members for the owner to remove the community from here
                if (count > max) {
                    viewModel.deleteCommunityNotAllowedEvent.postUnitEvent()
                } else {
                    viewModel.confirmDialogEvent.postEvent(
                        ConfirmationDialogData(
                            R.string.community_delete_confirm_title,
                            R.string.community_delete,
                            R.string.generics_yes_alternative,
                            R.drawable.ic_remove_user_24px,
                        )
                    )
                }
            })
        } else {
            // Every non-owner gets this row, admins included.
            add(AppSettingItem(R.string.community_leave, iconRes = R.drawable.ic_trash_24px) {
                viewModel.leaveCommunityDialogEvent.postEvent(
                    ConfirmationDialogData(
                        R.string.community_delete_confirm_title,
                        R.string.community_delete_confirm_explainer,
                        R.string.community_leave_confirm,
                        R.drawable.ic_bin_24px,
                    )
                )
            })
        }
    }
}
