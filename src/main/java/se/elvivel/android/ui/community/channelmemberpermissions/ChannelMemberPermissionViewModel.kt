/*
 * Tracks one channel member together with the viewer's own membership in the same channel, and
 * exposes the member's details and which permission toggles apply as LiveData for the UI. Each
 * time either repository flow emits, applyMemberData refreshes all fields and stores the latest
 * join. The admin actions read that stored join, so init's LiveData must be observed and must have
 * emitted before they are called. A failed network call puts a localized message in errorMessage.
 */
package se.elvivel.android.ui.community.channelmemberpermissions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import se.elvivel.android.R
import se.elvivel.android.db.entity.MemberChannelSettingsEntity
import se.elvivel.android.db.entity.MemberEntity
import se.elvivel.android.db.entity.join.MemberChannelCommunityDbJoin
import se.elvivel.android.domain.api.ChannelMemberApi.PermissionsChannel
import se.elvivel.android.repository.ChannelsRepository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.librarynetwork.api.ResultApi.NetworkError

class ChannelMemberPermissionViewModel(
    private val channelsRepository: ChannelsRepository,
    private val resourceProvider: ResourceProvider
) : ViewModel() {

    /**
     * Set by applyMemberData on each emission and read by both admin actions; reading it before
     * the first emission throws UninitializedPropertyAccessException.
     */
    lateinit var memberChannelCommunityDbJoin: MemberChannelCommunityDbJoin
    val member = MutableLiveData<MemberEntity>()
    val memberName = MutableLiveData<String>()
    val memberDescription = MutableLiveData<String>()

    val channelSettings = MutableLiveData<MemberChannelSettingsEntity>()
    val isAdmin = MutableLiveData<Boolean>()
    /**
     * Holds the viewer's own permissions or false per toggle, not the shown member's permissions;
     * see applyMemberData.
     */
    val toggleSettings = MutableLiveData<ToggleSettings>()
    val errorMessage = MutableLiveData<String>()

    /** Follows the shown member of the channel against the viewer's own settings there. */
    fun init(channelId: String, memberId: String): LiveData<MemberChannelCommunityDbJoin> =
        combine(
            channelsRepository.observeChannelMember(channelId, memberId).filterNotNull(),
            channelsRepository.observeOwnChannelMember(channelId).filterNotNull()
        ) { join, own -> applyMemberData(join, own.memberChannelSettings) }.asLiveData()

    fun updatePermission(channel: PermissionsChannel) {
        viewModelScope.launch {
            val result = channelsRepository.updateAdminPermission(
                memberChannelCommunityDbJoin.memberChannelSettings.channelId,
                memberChannelCommunityDbJoin.memberChannelSettings.memberId, channel
            )
            // Only NetworkError is reported, and any other result is ignored here.
            if (result is NetworkError) {
                errorMessage.value = resourceProvider.getString(R.string.network_error)

            }
        }
    }

    fun onPromoteToAdminChanged(promote: Boolean) {
        viewModelScope.launch {
            val channelId = memberChannelCommunityDbJoin.memberChannelSettings.channelId
            val memberId = memberChannelCommunityDbJoin.memberChannelSettings.memberId
            // False removes admin status. True promotes the member with a PermissionsChannel where
            // only the fourth flag is set.
            val promoteAdminResult = when (promote) {
                false -> channelsRepository.removeAdmin(
                    channelId,
                    memberId
                )
                true -> channelsRepository.promoteToAdminPermission(
                    channelId,
                    memberId,
                    PermissionsChannel(
                        false,
                        false,
                        false,
                        true,
                        false
                    )
                )
            }
            if (promoteAdminResult is NetworkError) {
                errorMessage.value = resourceProvider.getString(R.string.network_error)
            }
        }

    }

    /**
     * applyMemberData builds this positionally, so reordering the fields silently changes which
     * toggle each value drives.
     */
    data class ToggleSettings(
        val deleteAnyPosts: Boolean,
        val manageAdmins: Boolean,
        val manageChannelInfo: Boolean,
        val writePosts: Boolean,
        val deleteComments: Boolean,
        val promoteAdmin: Boolean,

        )

    private fun applyMemberData(
        memberChannelCommunityDbJoin: MemberChannelCommunityDbJoin,
        userMemberSettings: MemberChannelSettingsEntity
    ): MemberChannelCommunityDbJoin {
        this.memberChannelCommunityDbJoin = memberChannelCommunityDbJoin
        val member = memberChannelCommunityDbJoin.member
        this.member.value = member
        memberName.value = member.memberName
        /**
         * A null maskedMsisdn shows as an empty description.
         */
        memberDescription.value = member.maskedMsisdn ?: ""

        val channelSettings = memberChannelCommunityDbJoin.memberChannelSettings

        this.channelSettings.value = channelSettings

        isAdmin.value = channelSettings.isAdmin


        /**
         * Comparing member ids tells whether the viewer is looking at their own entry.
         */
        val isSameMember = channelSettings.memberId == userMemberSettings.memberId
        val isChannelOwner = channelSettings.isOwner

        /**
         * Example: the viewer has manageAdmins and views another non-owner admin, so each toggle
         * copies the viewer's matching permission. For a non-admin who is not the owner, only
         * promoteAdmin is true. For the owner or the viewer's own entry, all toggles are false.
         */
        toggleSettings.value =
            if (!isSameMember && channelSettings.isAdmin && !isChannelOwner)
                /**
                 * promoteAdmin reuses permissionManageAdmins because the viewer has no separate
                 * promote permission.
                 */
                ToggleSettings(
                    userMemberSettings.permissionDeletePost,
                    userMemberSettings.permissionManageAdmins,
                    userMemberSettings.permissionManageChannelInfo,
                    userMemberSettings.permissionWritePost,
                    userMemberSettings.permissionDeleteComments,
                    userMemberSettings.permissionManageAdmins
                )
            else
                ToggleSettings(
                    false, false, false, false, false,
                    !isChannelOwner && userMemberSettings.permissionManageAdmins
                            && !isSameMember

                )

        /**
         * The same join is re-emitted so init's LiveData carries it after the side effects above.
         */
        return memberChannelCommunityDbJoin;
    }
}
