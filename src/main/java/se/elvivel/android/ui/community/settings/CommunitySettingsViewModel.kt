/*
 * Holds the community settings screen's state: the latest community snapshot, the list of settings
 * rows, and one-shot events that the screen observes for navigation, dialogs, messages and
 * closing. init stores the id and wraps the repository flow in two stages. The first stage drops
 * null values and posts close if a community had already been seen. The second stage stores each
 * snapshot in community and posts rebuilt rows. Extension functions in sibling files read
 * community to run delete, leave, mute and permission actions. asLiveData collects only while the
 * returned LiveData has active observers, so the pipeline runs only while the screen observes it.
 */
package se.elvivel.android.ui.community.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.db.entity.join.CommunityDbJoin
import se.elvivel.android.repository.ChannelsRepository
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.appsettings.AppSettingItem
import se.elvivel.android.ui.community.page.ActivityLogData
import se.elvivel.librarycurrentuser.CurrentUser

class CommunitySettingsViewModel(
    val currentUser: CurrentUser,
    val communityRepository: CommunityRepository,
    val channelsRepository: ChannelsRepository,
    val featureGate: FeatureGate,
    val resourceProvider: ResourceProvider,
) : ViewModel() {
    /**
     * Set only by init, and read by row click handlers, so any read before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var communityID: String
    /**
     * Null until the first non-null snapshot reaches the collector; the not-null stage uses it to
     * tell a community that disappeared from one still loading, and the action extensions return
     * early while it is null.
     */
    var community: CommunityDbJoin? = null

    val settingsItems = MutableLiveData<List<AppSettingItem>>()

    val showMembersEvent = MutableEventLiveData<String>()
    val activityLogEvent = MutableEventLiveData<ActivityLogData>()
    val ownPermissions = MutableLiveData<CommunityRepository.CommunityMember>()
    val showChannelsEvent = MutableEventLiveData<String>()
    val showMuteEvent = MutableEventLiveData<String>()
    val messageEvent = MutableEventLiveData<Int>()
    val closeEvent = MutableEventUnitLiveData()
    val confirmDialogEvent = MutableEventLiveData<ConfirmationDialogData>()
    val removeUsersLimitEvent = MutableEventUnitLiveData()
    val deleteCommunityDialogEvent = MutableEventLiveData<ConfirmationDialogData>()
    val leaveCommunityDialogEvent = MutableEventLiveData<ConfirmationDialogData>()
    val deleteCommunityNotAllowedEvent = MutableEventUnitLiveData()

    /**
     * Follows the community and rebuilds the settings rows on each change; the screen closes when
     * the community goes away.
     */
    fun init(communityId: String): LiveData<Unit> {
        // Stored before the flow is returned; rows, and so their click handlers that post this id,
        // exist only after collection starts.
        communityID = communityId
        return CommunitySettingsViewModelInitMapFlow(
            CommunitySettingsViewModelInitMapNotNullFlow(communityRepository.getCommunityFlow(communityId), this),
            this
        ).asLiveData()
    }
}
