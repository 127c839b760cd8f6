/*
 * Drives a screen that shows one community member and which of that member's admin permissions the
 * viewer may see or change. Two observed rows are combined: the shown member and the viewer's own
 * membership in the same community. Each pair is pushed into LiveData fields for the profile, the
 * admin flag, the enabled switches and the fixed checks, and the shown member is stored in
 * communityMember. The promote and permission-update methods read that field, so they work only
 * after the combined flow has emitted at least once. A network error from either write appears as
 * a text in errorMessageLiveData.
 */
package se.elvivel.android.ui.community.communitymemberpermissions

import kotlinx.coroutines.flow.mapNotNull
import androidx.lifecycle.asLiveData
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch
import se.elvivel.android.R
import se.elvivel.android.db.entity.MemberCommunityDataEntity
import se.elvivel.android.db.entity.MemberEntity
import se.elvivel.android.db.entity.join.CommunityMemberDbJoin
import se.elvivel.android.domain.api.CommunityMemberApi
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.librarynetwork.api.ResultApi

/**
 * The repository handles all reads and writes; the resource provider is used only to look up the
 * error text.
 */
class CommunityMemberPermissionViewModel(
    private val communityRepository: CommunityRepository,
    private val resourceProvider: ResourceProvider
) : ViewModel() {

    /**
     * Holds one flag per permission switch; the same shape says both which switches may be changed
     * and which show as a fixed check.
     */
    data class ToggleSettings(
        val deleteAnyAnnouncement: Boolean,
        val manageAdmins: Boolean,
        val manageCommunityInfo: Boolean,
        val postAnnouncements: Boolean,
        val deleteComments: Boolean,
        val promoteAdmin: Boolean,
        val manageChannels: Boolean
    )

    /**
     * Set on each emission of the combined flow; reading it before the first emission throws
     * UninitializedPropertyAccessException, which the action methods below would do.
     */
    lateinit var communityMember: CommunityMemberDbJoin

    val communityMemberProfileInfoLiveData = MutableLiveData<MemberEntity>()
    val communityMemberNameLiveData = MutableLiveData<String>()
    val communityMemberBioLiveData = MutableLiveData<String>()
    val communityMemberDataLiveData = MutableLiveData<MemberCommunityDataEntity>()

    /**
     * Holds the admin flag of the shown member, not of the viewer.
     */
    val isAdminLiveData = MutableLiveData<Boolean>()

    val enabledTogglesLiveData = MutableLiveData<ToggleSettings>()

    /**
     * True entries are drawn as a fixed check instead of a switch.
     */
    val checkTogglesLiveData = MutableLiveData<ToggleSettings>()

    val errorMessageLiveData = MutableLiveData<String>()

    /** Follows the shown member of the community against the viewer's own community data. */
    fun init(communityId: String, memberId: String): LiveData<CommunityMemberDbJoin> =
        init(
            communityRepository.observeCommunityMember(communityId, memberId),
            communityRepository.observeCommunityMember(communityId, communityRepository.currentUser.userIdSt3).mapNotNull { it?.memberCommunityData }
        ).asLiveData()

    // Combines the shown member with the viewing member's own community data and publishes the derived state
    fun init(
        communityMemberFlow: Flow<CommunityMemberDbJoin?>,
        memberCommunityDataFlow: Flow<MemberCommunityDataEntity>
    ): Flow<CommunityMemberDbJoin> =
        combine(communityMemberFlow, memberCommunityDataFlow) { nullableCommunityMember, memberCommunityData ->
            val communityMember = nullableCommunityMember ?: return@combine null
            // A null member ends the combined flow, so this field never
            // holds a null join.
            this.communityMember = communityMember
            // The value setter needs the main thread; the first init overload meets this because
            // asLiveData collects on the main dispatcher by default.
            communityMemberProfileInfoLiveData.value = communityMember.member
            communityMemberNameLiveData.value = communityMember.member.memberName
            // Uses maskedMsisdn as the bio text, or an empty string when it is null.
            communityMemberBioLiveData.value = communityMember.member.maskedMsisdn ?: ""
            communityMemberDataLiveData.value = communityMember.memberCommunityData
            isAdminLiveData.value = communityMember.memberCommunityData.isAdmin

            // These set which switches are enabled, not their checked state: the viewer may change
            // only the permissions the viewer holds, and only when the shown member is someone
            // else, is an admin and is not the owner.
            enabledTogglesLiveData.value =
                if (memberCommunityData.memberId != communityMember.memberCommunityData.memberId &&
                    communityMember.memberCommunityData.isAdmin &&
                    !communityMember.memberCommunityData.isOwner
                ) {
                    // promoteAdmin reads permissionManageAdmins, the same flag as manageAdmins, so
                    // both switches are enabled or disabled together.
                    ToggleSettings(
                        deleteAnyAnnouncement = memberCommunityData.permissionDeleteAnnouncement,
                        manageAdmins = memberCommunityData.permissionManageAdmins,
                        manageCommunityInfo = memberCommunityData.permissionManageCommunityInfo,
                        postAnnouncements = memberCommunityData.permissionPostAnnouncement,
                        deleteComments = memberCommunityData.permissionDeleteComments,
                        promoteAdmin = memberCommunityData.permissionManageAdmins,
                        manageChannels = memberCommunityData.permissionManageChannels
                    )
                } else {
                    // Outside that case only promoteAdmin can be enabled. For example, a viewer
                    // holding permissionManageAdmins who looks at a different member who is
                    // neither admin nor owner gets a usable promote switch and nothing else.
                    ToggleSettings(
                        deleteAnyAnnouncement = false,
                        manageAdmins = false,
                        manageCommunityInfo = false,
                        postAnnouncements = false,
                        deleteComments = false,
                        promoteAdmin = !communityMember.memberCommunityData.isOwner &&
                                memberCommunityData.permissionManageAdmins &&
                                memberCommunityData.memberId != communityMember.memberCommunityData.memberId,
                        manageChannels = false
                    )
                }

            // A toggle shows as a fixed check if the shown member is the owner, or if viewers look at
            // themselves and hold that permission. A viewer with id 5 looking at non-owner member
            // 7 gets every toggle as a switch.
            checkTogglesLiveData.value =
                ToggleSettings(
                    deleteAnyAnnouncement = communityMember.memberCommunityData.isOwner ||
                            (memberCommunityData.memberId == communityMember.memberCommunityData.memberId &&
                                    memberCommunityData.permissionDeleteAnnouncement),
                    manageAdmins = communityMember.memberCommunityData.isOwner ||
                            (memberCommunityData.memberId == communityMember.memberCommunityData.memberId &&
                                    memberCommunityData.permissionManageAdmins),
                    manageCommunityInfo = communityMember.memberCommunityData.isOwner ||
                            (memberCommunityData.memberId == communityMember.memberCommunityData.memberId &&
                                    memberCommunityData.permissionManageCommunityInfo),
                    postAnnouncements = communityMember.memberCommunityData.isOwner ||
                            (memberCommunityData.memberId == communityMember.memberCommunityData.memberId &&
                                    memberCommunityData.permissionPostAnnouncement),
                    deleteComments = communityMember.memberCommunityData.isOwner ||
                            (memberCommunityData.memberId == communityMember.memberCommunityData.memberId &&
                                    memberCommunityData.permissionDeleteComments),
                    promoteAdmin = communityMember.memberCommunityData.isOwner ||
                            (memberCommunityData.memberId == communityMember.memberCommunityData.memberId &&
                                    memberCommunityData.permissionManageAdmins),
                    manageChannels = communityMember.memberCommunityData.isOwner ||
                            (memberCommunityData.memberId == communityMember.memberCommunityData.memberId &&
                                    memberCommunityData.permissionManageChannels)
                )
            // Returning the join emits it. The null returned earlier reaches takeWhile and
            // completes the flow instead, and mapNotNull only narrows the element type to
            // non-null.
            communityMember
        }.takeWhile { it != null }.mapNotNull { it }

    /**
     * Unchecking demotes the shown member through removeAdmin. Checking promotes the member with
     * only manageAdmins granted, so every other permission starts off.
     */
    fun onPromoteToAdminChanged(promoteToAdmin: Boolean) {
        viewModelScope.launch {
            val result = if (!promoteToAdmin) {
                communityRepository.removeAdmin(
                    communityMember.memberCommunityData.communityId,
                    communityMember.memberCommunityData.memberId
                )
            } else {
                val permissionCommunity = CommunityMemberApi.PermissionsCommunity(
                    manageCommunityInfo = false,
                    manageChannels = false,
                    deleteComments = false,
                    manageAdmins = true,
                    deleteAnyAnnouncement = false,
                    postAnnouncements = false,
                )
                communityRepository.promoteAdmin(
                    communityMember.memberCommunityData.communityId,
                    communityMember.memberCommunityData.memberId,
                    permissionCommunity
                )
            }
            // Only a NetworkError sets an error text; other result types are not inspected here.
            if (result is ResultApi.NetworkError) {
                errorMessageLiveData.value =
                    resourceProvider.getString(R.string.error_server_message)
            }
        }
    }

    /**
     * Sends the given permission set for the shown member in one call. The ids come from
     * communityMember, so this also needs a prior emission of the combined flow.
     */
    fun updatePermission(newPermission: CommunityMemberApi.PermissionsCommunity) {
        viewModelScope.launch {
            val result = communityRepository.promoteAdminPermission(
                communityMember.memberCommunityData.communityId,
                communityMember.memberCommunityData.memberId,
                newPermission
            )
            // As in onPromoteToAdminChanged, only a NetworkError reaches the screen as a message.
            if (result is ResultApi.NetworkError) {
                errorMessageLiveData.value =
                    resourceProvider.getString(R.string.error_server_message)
            }
        }
    }
}
