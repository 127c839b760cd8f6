/*
 * Backs a competition channel info page. init stores the ids, starts a channel refresh and
 * observes a joined database row; InitMapOnNotNullCollector turns each row into the lateinit
 * entity fields and the LiveData fields below. Each user action launches a small action object in
 * viewModelScope. That object reads the same shared fields and reports back through the event
 * LiveData. Actions that read channel, competitor or lastSubmissionEntity need the collector to
 * have handled a non-null row first.
 */
package se.elvivel.android.ui.competition

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.postUnitEvent
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.db.entity.CompetitionEntity
import se.elvivel.android.db.entity.CompetitorEntity
import se.elvivel.android.db.entity.SubmissionEntity
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.repository.ChannelsRepository
import se.elvivel.android.repository.CompetitionRepository
import se.elvivel.android.repository.FirebaseDynamicLinkHandler
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.util.views.VoteButton
import se.elvivel.android.util.views.VoteTimerImageDialog
import se.elvivel.librarycurrentuser.CurrentUser

class CompetitionChannelInfoPageViewModel(
    val resourceProvider: ResourceProvider,
    val channelsRepository: ChannelsRepository,
    val competitionRepository: CompetitionRepository,
    val firebaseDynamicLinkHandler: FirebaseDynamicLinkHandler,
    val statsModule: StatsModule,
    val currentUser: CurrentUser,
) : ViewModel() {

    /**
     * channelId and competitionID are set by init; the entity fields are set only when the
     * collector gets a non-null row, and reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var channelId: String
    lateinit var competitionID: String
    lateinit var lastSubmissionEntity: SubmissionEntity
    lateinit var winningSubmission: SubmissionEntity
    lateinit var competitionEntity: CompetitionEntity
    lateinit var channel: ChannelEntity
    lateinit var competitor: CompetitorEntity

    /**
     * Both are filled from the latest submission: the vote count directly, and the button state
     * from its status and next vote time.
     */
    val voteCount = MutableLiveData<Int>()
    val voteButtonState = MutableLiveData<VoteButton.VoteButtonState>()

    val toolbarInfo = MutableLiveData<ToolbarInfo>()
    val competitorName = MutableLiveData<String>()
    val channelName = MutableLiveData<String>()
    val allCanPostMode = MutableLiveData<AllCanPostModeData>()

    val hasArchivedFile = MutableLiveData<Boolean>()
    val archivedFileData = MutableLiveData<ArchivedFileData>()
    val currentFileData = MutableLiveData<CurrentFileData>()

    val muteLabel = MutableLiveData<String>()
    val showMuteOptionsEvent = MutableEventUnitLiveData()

    val channelMembership = MutableLiveData<Boolean>()
    val isChannelMember = MutableLiveData<Boolean>()

    val submissionText = MutableLiveData<String>()
    val imagePreview = MutableLiveData<String>()

    val shareLinkEvent = MutableEventLiveData<String>()
    val shareLinkFailedEvent = MutableEventUnitLiveData()
    val openQrCodeEvent = MutableEventLiveData<ChannelEntity>()
    val abandonCompetitionDialogEvent = MutableEventLiveData<String>()

    val isCompetitor = MutableLiveData<Boolean>()
    val abandonErrorEvent = MutableEventLiveData<String>()
    val abandonedEvent = MutableEventUnitLiveData()

    /**
     * Set by VoteButtonClickAction with postValue when the vote call does not return Success.
     */
    val voteErrorEvent = MutableLiveData<Event<String?>>()
    val voteDialogEvent = MutableEventLiveData<VoteTimerImageDialog.VoteDialogData>()

    /**
     * Video submissions pass their URL straight to onFileClick; every other file type is
     * downloaded through the repository, with the activity as listener. Needs competitionEntity
     * and lastSubmissionEntity to be loaded.
     */
    fun openLastSubmissionFile(fileClickListener: CompetitionChannelInfoPageActivity) {
        if (competitionEntity.submissionFileType == CompetitionEntity.SubmissionFileType.VIDEO) {
            fileClickListener.onFileClick(lastSubmissionEntity.fileUrl)
        } else {
            competitionRepository.downloadEssayCompetition(
                id = lastSubmissionEntity.id,
                downloadUrl = lastSubmissionEntity.fileUrl,
                listener = fileClickListener
            )
        }
    }

    val showShareOptionsEvent = MutableEventUnitLiveData()

    /** The first-stage submission, the one shown as archived. */
    val firstSubmissionEntity: SubmissionEntity get() = winningSubmission

    /** Refreshes the channel and keeps the page fields following its stored row while owner lives. */
    fun init(channelId: String, competitionId: String, lifecycleOwner: LifecycleOwner) {
        // Stored first because the action objects read these ids later.
        this.channelId = channelId
        this.competitionID = competitionId
        // The refresh is launched without waiting for it, so the observation below starts at once.
        viewModelScope.launch { channelsRepository.updateChannel(channelId) }
        // The flow only ever emits null; its real work is the collector's writes to this view
        // model. The empty observer keeps asLiveData collecting while lifecycleOwner is active.
        flow<Nothing?> {
            InitMapOnNotNullLambda(channelsRepository.mainDao.observeChannelMemberCommunity(channelId, currentUser.userIdSt3), this@CompetitionChannelInfoPageViewModel)(this)
        }.asLiveData().observe(lifecycleOwner) { }
    }

    fun onShareClick() = showShareOptionsEvent.postUnitEvent()

    /**
     * Reads channel, so it needs a loaded row.
     */
    fun onShareLinkClick() {
        viewModelScope.launch { ShareLinkClickAction(this@CompetitionChannelInfoPageViewModel).run() }
    }

    /**
     * Reads competitor.id along with both stored ids.
     */
    fun onConfirmAbandonCompetitionClicked() {
        viewModelScope.launch { ConfirmAbandonCompetitionAction(this@CompetitionChannelInfoPageViewModel).run() }
    }

    /**
     * Votes on the stage and competitor of lastSubmissionEntity.
     */
    fun voteButtonClicked() {
        viewModelScope.launch { VoteButtonClickAction(this@CompetitionChannelInfoPageViewModel).run() }
    }

    fun onMuteClick() = showMuteOptionsEvent.postUnitEvent()

    fun onMuteSelected(muteType: MuteTypeV2) {
        viewModelScope.launch { MuteSelectedAction(this@CompetitionChannelInfoPageViewModel, muteType).run() }
    }

    data class ToolbarInfo(val title: String, val subtitle: String)
    /**
     * The collector always publishes the defaults, hidden and enabled.
     */
    data class AllCanPostModeData(val isVisible: Boolean = false, val isEnabled: Boolean = true)
    /**
     * isWinner is true when the stage-1 submission has PASSED status.
     */
    data class ArchivedFileData(
        val fileName: String, val fileSize: String, val isWinner: Boolean, val fileUrl: String, val imagePreview: String?)
    data class CurrentFileData(val fileName: String, val fileSize: String)

}
