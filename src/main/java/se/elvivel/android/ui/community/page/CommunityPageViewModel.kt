/*
 * Backs a community page screen. It turns a database-backed stream of one community into LiveData
 * flags for membership, admin rights, the join button and per-tab visibility, and turns user
 * actions into repository calls whose outcomes come back as one-shot events. getCommunityFlow is
 * the hub: each emission replaces communityJoin, rebuilds the tab list when the competition
 * changes and reapplies selectTab, so most other methods read state the flow has already stored. A
 * 403 edit failure or requestLimitations fills updateLimit, which then gates later title and
 * description edit requests. Actions that need membership are wrapped in an ActionOrJoin, sent to
 * the UI, and replayed after a successful join.
 */
package se.elvivel.android.ui.community.page

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import se.mitarix.utils.AppSP
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.R
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.join.CommunityDbJoin
import se.elvivel.android.domain.api.CommunityUpdateLimitsApi
import se.elvivel.android.domain.message.Message
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.CommunityRepository.CommunityUpdateLimit
import se.elvivel.android.repository.FirebaseDynamicLinkHandler
import se.elvivel.android.repository.ReactionsRepository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.chatview.ChatViewModel
import se.elvivel.android.ui.community.list.OpenCommunitySourceType
import se.elvivel.android.ui.common.pickavatar.SourcePick
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ResultApi
import java.io.File

class CommunityPageViewModel(
    private val communityRepository: CommunityRepository,
    private val reactionsRepository: ReactionsRepository,
    statsModule: StatsModule,
    private val dynamicLinkHandler: FirebaseDynamicLinkHandler,
    featureGate: FeatureGate, private val currentUser: CurrentUser,
    private val gson: Gson,
    private val resourceProvider: ResourceProvider,
    private val appSp: AppSP,
) : ViewModel() {

    /**
     * Carries string resource ids for toasts or snackbars, including success texts such as the
     * saved and deleted messages, not only errors.
     */
    val errorEvents = MutableEventLiveData<Int>()
    /**
     * True while the repository stream emits null for the requested community id.
     */
    val isCommunityMissing = MutableLiveData<Boolean>()
    val openChatEvents = MutableLiveData<ChatViewModel.OpenChatData>()
    val communityData = MutableLiveData<CommunityEntity>()

    val tabsEvents = MutableEventLiveData<TabsData>()
    val showJoinButton = MutableLiveData<Boolean>()
    val isMemberAndActive = MutableLiveData<Boolean>()
    val canEditDescription = MutableLiveData<Boolean>()
    /**
     * Emitted when the user opens a chat of a community they have not joined, so the UI can offer
     * joining first and hand the action back later.
     */
    val openChatActionEvents = MutableEventLiveData<ActionOrJoin>()

    val isMember = MutableLiveData<Boolean>()
    val dialogEvents = MutableEventLiveData<Any>()

    val isAdmin = MutableLiveData<Boolean>()
    val canJoin = MutableLiveData<Boolean>()
    val editDescriptionEvents = MutableEventLiveData<String>()
    val editTitleEvents = MutableEventLiveData<String>()
    val refreshEvents = MutableEventUnitLiveData()
    val closeEvents = MutableEventUnitLiveData()
    val communityDeletedEvents = MutableEventUnitLiveData()

    val shareFailedEvents = MutableEventUnitLiveData()
    val shareLinkEvents = MutableEventLiveData<String>()
    val finishEvents = MutableEventUnitLiveData()
    val openSettingsEvents = MutableEventLiveData<Any>()
    val showChannelList = MutableLiveData<Boolean>()
    val showCompetitionJoin = MutableLiveData<Boolean>()
    val showCompetitionSubmissions = MutableLiveData<Boolean>()
    val showAnnouncementTab = MutableLiveData<Boolean>()
    val showCompetitionTab = MutableLiveData<Boolean>()

    /**
     * Ready-made cooldown texts, used for name limits and general cooldowns.
     */
    val limitationMessages = MutableEventLiveData<CharSequence>()
    /**
     * The whole limit object, posted when only the avatar or description limit applies, so the
     * receiver can build its own message.
     */
    val updateLimitEvents = MutableEventLiveData<CommunityUpdateLimit>()

    val shareSelectionEvents = MutableEventLiveData<Any>()
    val submitContributionEvents = MutableEventLiveData<Any>()
    val openLeaderboardEvents = MutableEventLiveData<Any>()
    val competitionTitle = MutableLiveData<String>()
    val featureDiscoveryEvents = MutableLiveData<FeatureDiscoveryData>()

    /**
     * Position in tabs that the last selectTab call used; it is kept across emissions so the
     * chosen tab survives data refreshes.
     */
    private var tabIndex = 0
    /**
     * Filled only by getCommunityFlow; selectTab indexes into it, so it must be populated before a
     * tab is selected.
     */
    private var tabs = ArrayList<CommunityPageTabs>()
    /**
     * Null until requestLimitations succeeds or an edit fails with a 403 that carries a limits
     * body.
     */
    private var updateLimit: CommunityUpdateLimit? = null
    var sourceType: OpenCommunitySourceType? = null

    /**
     * Latest non-null emission of the community stream; methods marked with !! on it need at least
     * one emission first.
     */
    var communityJoin: CommunityDbJoin? = null

    /**
     * Maps an API failure to feedback: 400 shows the no-invite message, 403 with a body parses
     * that body with Gson as update limits, stores them and shows the matching limitation, and any
     * other code, or a 403 without a body, shows the generic error.
     */
    private fun handleFailure(failure: ResultApi.Failure) {
        if (failure.apiRequestException.errorCode == 400) {
            errorEvents.postEvent(R.string.no_invite_error)
        } else if (failure.apiRequestException.errorCode == 403 && failure.apiRequestException.errorMessage != null) {
            val updateLimitsApi =
                gson.fromJson(failure.apiRequestException.errorMessage, CommunityUpdateLimitsApi::class.java)
            updateLimit = CommunityUpdateLimit(updateLimitsApi)
            showLimitationMessage()
        } else {
            errorEvents.postEvent(R.string.error)
        }
    }

    /**
     * Returns false without a request when no community is loaded yet; otherwise joins with the
     * stored source type and posts either the saved or the failed-join message, so callers only
     * need the boolean.
     */
    private suspend fun joinCommunity(): Boolean {
        val comm = communityJoin ?: return false
        val result = communityRepository.joinCommunity(comm.community, sourceType)
        return if (result is ResultApi.Success<*>) {
            errorEvents.postEvent(R.string.generic_saved_successfully)
            true
        } else {
            errorEvents.postEvent(R.string.failed_join_community)
            false
        }
    }

    /**
     * Fetches limits only while no community is loaded yet or when the user has admin and
     * manage-info rights; a failed request leaves updateLimit unchanged.
     */
    private suspend fun requestLimitations(communityId: String) {
        if (communityJoin == null || isMemberOfCommunity()) {
            val result = communityRepository.getCommunityUpdateLimitations(communityId)
            if (result is ResultApi.Success<*>) {
                updateLimit = result.data as CommunityUpdateLimit
            }
        }
    }

    /**
     * A joined community opens its announcements channel directly through setValue, so this must
     * run on the main thread; otherwise an OpenChatAction is posted for the join prompt, and with
     * no community loaded nothing happens.
     */
    fun openChat(chatOpen: Long, announcementId: String?) {
        val join = communityJoin
        if (join != null && join.community?.isJoined == true) {
            val channelId = join.community.announcementsChannelId
            openChatEvents.setValue(ChatViewModel.OpenChatData(chatOpen, Message.ChannelData(channelId, announcementId)))
        } else if (join != null) {
            val open = OpenChatAction(join.community, chatOpen, announcementId)
            openChatActionEvents.postEvent(open)
        }
    }

    /**
     * Precondition: updateLimit is non-null. Checks run in priority order, so a name limit hides a
     * cooldown, and when none of the four flags is set nothing is shown.
     */
    fun showLimitationMessage() {
        when {
            updateLimit!!.hasNameLimit -> limitationMessages.postEvent(updateLimit!!.nameCoolDownText!!)
            updateLimit!!.hasCoolDown -> limitationMessages.postEvent(updateLimit!!.coolDownText!!)
            updateLimit!!.hasAvatarLimit || updateLimit!!.hasDescriptionLimit ->
                updateLimitEvents.postEvent(updateLimit!!)
        }
    }

    /**
     * Despite the name, returns true only when the member data marks the user as admin and also
     * grants the manage-community-info permission; plain membership returns false.
     */
    fun isMemberOfCommunity(): Boolean {
        val join = communityJoin
        if (join != null && join.memberCommunityData != null) {
            if (join.memberCommunityData?.isAdmin == true && join.memberCommunityData?.permissionManageCommunityInfo == true) {
                return true
            }
        }
        return false
    }

    /**
     * Title edits are blocked by a name or avatar limit, while description edits below are blocked
     * by any limit; without rights neither edit event fires.
     */
    fun requestTitleEdit() {
        if (updateLimit != null && updateLimit!!.hasNameOrAvatarLimit) {
            showLimitationMessage()
        } else if (isMemberOfCommunity()) {
            editTitleEvents.postEvent(communityJoin!!.community.communityName)
        }
    }

    fun requestDescriptionEdit() {
        if (updateLimit != null && updateLimit!!.hasAnyLimit) {
            showLimitationMessage()
        } else if (isMemberOfCommunity()) {
            editDescriptionEvents.postEvent(communityJoin!!.community.description)
        }
    }

    /**
     * Pushes one visibility set per tab type with setValue, so it runs on the main thread; the
     * channel list is shown on the channels tab only for members allowed to manage channels.
     */
    fun selectTab(position: Int) {
        tabIndex = position

        val allowChannelSettings = communityJoin?.memberCommunityData?.permissionManageChannels == true
        val competitionSubmissionsVisibleEvent = showCompetitionSubmissions
        val competitionJoinVisibleEvent = showCompetitionJoin
        val competitionVisibleEvent = showCompetitionTab
        val channelsListVisibleEvent = showChannelList
        val announcementsVisibleEvent = showAnnouncementTab

        when (tabs[position]) {
            CommunityPageTabs.ANNOUNCEMENTS -> {
                announcementsVisibleEvent.setValue(true)
                channelsListVisibleEvent.setValue(false)
                competitionJoinVisibleEvent.setValue(false)
                competitionSubmissionsVisibleEvent.setValue(false)
                competitionVisibleEvent.setValue(false)
            }

            CommunityPageTabs.CHANNELS -> {
                announcementsVisibleEvent.setValue(false)
                competitionJoinVisibleEvent.setValue(false)
                channelsListVisibleEvent.setValue(allowChannelSettings)
                competitionSubmissionsVisibleEvent.setValue(false)
                competitionVisibleEvent.setValue(false)
            }

            CommunityPageTabs.COMPETITION -> {
                // The current user counts as entered once the submission list has an entry with
                // their member id.
                val isTaken = communityJoin?.competitionSubmission?.findByMemberId(currentUser.userIdSt3) != null
                // A competition counts as started from stage 2 on; for example, activeStage 1
                // shows the join control to a user who has not entered, and activeStage 3 hides it
                // and shows submissions.
                val started = communityJoin?.competitionSubmission?.competition?.run { activeStage > 1 } == true
                val currentStage = communityJoin?.competitionSubmission?.competition

                announcementsVisibleEvent.setValue(false)
                channelsListVisibleEvent.setValue(false)
                competitionVisibleEvent.setValue(true)
                competitionJoinVisibleEvent.setValue(!started && !isTaken)
                competitionSubmissionsVisibleEvent.setValue(started)

                // For a started competition the title is the show-results text once finishedAt is
                // set, otherwise the stage text formatted with activeStage, e.g. stage 3.
                if (started) {
                    competitionTitle.setValue(currentStage?.finishedAt?.run {
                        resourceProvider.getString(R.string.competition_show_results_button)
                    } ?: resourceProvider.getFormattedString(R.string.competition_stage_n, currentStage?.activeStage!!))
                }


                // The preference key includes the competition id, so the tutorial is shown at most
                // once per competition on this device.
                val competitionTutorialShown = "competition_tutorial_shown_${communityJoin?.competitionSubmission?.competition?.id}"

                if (!appSp.getBoolean(competitionTutorialShown, false) && !started && !isTaken) {
                    // The tutorial appears only in stage 1 for users who have not entered; the key
                    // is written right after posting, so later tab selections skip it.
                    val showCompetitionTutorial = communityJoin?.competitionSubmission?.competition?.activeStage == 1

                    if (showCompetitionTutorial) {
                        featureDiscoveryEvents.setValue(FeatureDiscoveryData(resourceProvider.getString(R.string.competition_tutorial_whatWillYouDo), resourceProvider.getString(R.string.competition_tutorial_createSubmissionTab)))
                        appSp.putBoolean(competitionTutorialShown, true)
                    }
                }
            }
        }
    }

    /**
     * Must be collected on the main thread, since both steps call setValue. Null emissions update
     * isCommunityMissing and are then dropped, so the map step always receives a loaded community.
     */
    fun getCommunityFlow(communityId: String): Flow<CommunityDbJoin> =
        communityRepository.getCommunityFlow(communityId)
            .mapNotNull { join ->
                // A community that disappears after it was loaded has been deleted
                if (communityJoin != null && join == null) {
                    communityDeletedEvents.postUnitEvent()
                }
                isCommunityMissing.setValue(join == null)
                join
            }
            .map { join ->
                val current = communityJoin
                // The tabs are rebuilt only when the competition changes
                if (current == null ||
                    current.competitionSubmission?.competition != join.competitionSubmission?.competition
                ) {
                    // Announcements and channels are always present; the competition tab is
                    // appended only when there is a submission record, giving two or three tabs.
                    val newTabs = arrayListOf(CommunityPageTabs.ANNOUNCEMENTS, CommunityPageTabs.CHANNELS)
                    if (join.competitionSubmission != null) {
                        newTabs.add(CommunityPageTabs.COMPETITION)
                    }
                    tabsEvents.postEvent(
                        TabsData(
                            newTabs,
                            Message.ChannelData(join.community.announcementsChannelId, null),
                            join.community.id,
                            join.competitionSubmission?.competition?.id
                        )
                    )
                    tabs = newTabs
                    // Keeps the old selection if it still fits; e.g. index 2 on the competition
                    // tab falls back to 0 when the competition is removed and only two tabs
                    // remain.
                    if (tabIndex >= newTabs.size) tabIndex = 0
                }
                // Stored before the flags and selectTab below, because selectTab reads the new
                // competition and member data from this field.
                communityJoin = join
                val admin = join.memberCommunityData?.isAdmin == true
                val community = join.community
                // System communities never count as active membership or allow description edits,
                // and cannot be joined.
                isMemberAndActive.setValue(community.isJoined && !community.isSystem)
                showJoinButton.setValue(!community.isJoined)
                canEditDescription.setValue(community.isJoined && !community.isSystem)
                communityData.setValue(community)
                // The admin flag shown to the UI requires the manage-community-info permission
                // too, matching isMemberOfCommunity.
                isAdmin.setValue(admin && join.memberCommunityData?.permissionManageCommunityInfo == true)
                isMember.setValue(community.isJoined)
                canJoin.setValue(!community.isSystem)
                // Reapplies the current tab so visibility and competition title follow every data
                // change.
                selectTab(tabIndex)
                join
            }

    /**
     * Refreshes the community from the API, which presumably feeds the database stream; only a
     * network error is reported, then limits are requested in the same coroutine, so they load
     * after the refresh.
     */
    fun onInit(communityId: String) {
        viewModelScope.launch {
            val result = communityRepository.getCommunityApi(communityId)
            if (result is ResultApi.NetworkError) {
                errorEvents.postEvent(R.string.failed_join_community)
            }
            requestLimitations(communityId)
        }
    }

    fun onCommunityJoinClickButton() {
        viewModelScope.launch {
            joinCommunity()
        }
    }

    /**
     * The pending action runs only after a successful join; failure already posted its message
     * inside joinCommunity.
     */
    fun onJoinCommunityClickOnDialog(action: ActionOrJoin) {
        viewModelScope.launch {
            if (joinCommunity()) {
                when (action) {
                    is OpenChatAction -> {
                        // Opening uses the community stored in communityJoin, not the copy carried
                        // in the action.
                        val channelId = communityJoin!!.community.announcementsChannelId
                        openChatEvents.setValue(
                            ChatViewModel.OpenChatData(
                                action.chatOpen,
                                Message.ChannelData(channelId, action.announcementId)
                            )
                        )
                    }

                    is ReactAction -> reactToMessage(action.message, action.reactionCode)
                }
            }
        }
    }

    /**
     * Fire-and-forget: the result of changing the reaction is not reported back to the UI.
     */
    fun reactToMessage(message: Message, reactionCode: String) {
        viewModelScope.launch {
            reactionsRepository.changeReaction(reactionCode, message)
        }
    }

    /**
     * Failures go through handleFailure, so a 403 may set updateLimit and show a limit; network
     * errors get the generic join-failure text.
     */
    fun onTitleChanged(title: String) {
        viewModelScope.launch {
            val result = communityRepository.updateTitle(communityJoin!!.community.id, title)
            if (result is ResultApi.Failure) {
                handleFailure(result)
            } else if (result is ResultApi.NetworkError) {
                errorEvents.postEvent(R.string.failed_join_community)
            }
        }
    }

    /**
     * Same result handling as onTitleChanged, applied to the description.
     */
    fun onDescriptionChanged(description: String) {
        viewModelScope.launch {
            val result = communityRepository.updateDescription(communityJoin!!.community.id, description)
            if (result is ResultApi.Failure) {
                handleFailure(result)
            } else if (result is ResultApi.NetworkError) {
                errorEvents.postEvent(R.string.failed_join_community)
            }
        }
    }

    fun onImageSelected(sourcePick: SourcePick, file: File) {
        viewModelScope.launch {
            // Only the third and fourth pick sources deliver an image file
            val result = when (sourcePick.ordinal) {
                2 -> communityRepository.updateCover(communityJoin!!.community.id, file)
                3 -> communityRepository.updateAvatar(communityJoin!!.community.id, file)
                else -> throw RuntimeException("Not accepted type")
            }
            // Only network errors are reported here; other failures of the upload are not
            // surfaced.
            if (result is ResultApi.NetworkError) {
                errorEvents.postEvent(R.string.failed_join_community)
            }
        }
    }

    /**
     * A null link means no share URL could be built and fires shareFailedEvents; a valid link is
     * reported to the handler before it is offered for sharing.
     */
    fun onShareLinkClick() {
        viewModelScope.launch {
            val link = dynamicLinkHandler.getDynamicFirebaseLinkCommunity(communityJoin!!.community)
            if (link == null) {
                shareFailedEvents.postUnitEvent()
            } else {
                dynamicLinkHandler.reportInviteUrlCreated(communityJoin!!.community.id, link)
                shareLinkEvents.postEvent(link)
            }
        }
    }

    /**
     * Does nothing when no community is loaded. Both a success with data and an empty success
     * count as deleted, posting the message and the deleted event.
     */
    fun confirmDeleteCommunity() {
        viewModelScope.launch {
            val communityId = communityJoin?.community?.id ?: return@launch
            val result = communityRepository.deleteCommunity(communityId)
            if (result is ResultApi.Success || result is ResultApi.SuccessEmpty) {
                errorEvents.postEvent(R.string.community_deleted)
                communityDeletedEvents.postUnitEvent()
            } else {
                errorEvents.postEvent(R.string.failed_join_community)
            }
        }
    }

    /**
     * A user action held back until the user joins; each variant keeps the community it was aimed
     * at.
     */
    sealed class ActionOrJoin {
        abstract val community: CommunityEntity
    }

    /**
     * Opens a chat at chatOpen, with an optional announcement to scroll to.
     */
    data class OpenChatAction(override val community: CommunityEntity, val chatOpen: Long, val announcementId: String?) : ActionOrJoin()

    /**
     * Applies reactionCode to message once membership exists.
     */
    data class ReactAction(override val community: CommunityEntity, val message: Message, val reactionCode: String) : ActionOrJoin()

    /**
     * Everything the UI needs to build the pager: the ordered tabs, the announcements channel and
     * the ids for the competition tab.
     */
    data class TabsData(val tabs: List<CommunityPageTabs>, val channelData: Message.ChannelData, val communityId: String, val competitionId: String?)

    data class CommunityCompetitionsId(val communityId: String, val competitionId: String)

    /**
     * Title and text of the competition tutorial shown on the competition tab.
     */
    data class FeatureDiscoveryData(val title: String, val text: String)
}
