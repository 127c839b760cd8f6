/*
 * Holds the state for submitting a file to a competition and exposes it to the UI as LiveData and
 * one-shot events. onInit stores the ids and loads the competition in viewModelScope. The
 * competition's submission file type then picks the screen title, and in onUploadClicked it picks
 * which upload event fires. onShareCreated turns channelEntity into a share link and a QR bitmap,
 * while a flow passed to listenEnterCompetitionDataFields drives fieldsValid. Both lateinit
 * entities must be set before any method that reads them runs.
 */
package se.elvivel.android.ui.competition

import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.R
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.db.entity.CompetitionEntity
import se.elvivel.android.repository.CompetitionRepository
import se.elvivel.android.repository.FirebaseDynamicLinkHandler
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.qr.QRCodeHelper

class SubmitContributionViewModel(
    private val competitionRepository: CompetitionRepository,
    val resourceProvider: ResourceProvider,
    private val dynamicLinkHandler: FirebaseDynamicLinkHandler,
    private val qrCodeHelper: QRCodeHelper,
) : ViewModel() {
    var pickedFileUri: Uri? = null

    var fileName: String? = null
    var competitionId: String? = null
    var fileDisplayName: String? = null
    /**
     * Nothing here assigns this, so onShareCreated throws UninitializedPropertyAccessException
     * unless a caller sets it first.
     */
    lateinit var channelEntity: ChannelEntity
    /**
     * Assigned only inside onInit's coroutine, so it can be read only after that repository call
     * has returned.
     */
    lateinit var competitionEntity: CompetitionEntity
    var shareUrl: String? = null

    var stage: Int = 0

    val selectedFile = MutableLiveData<CompetitionFile?>()

    val fieldsValid = MutableLiveData<Boolean>()
    val openFilePicker = MutableEventUnitLiveData()
    val showUploadDialog = MutableEventUnitLiveData()
    val errorMessage = MutableLiveData<Int>()
    val showNoFileError = MutableEventUnitLiveData()
    val showFileTooLarge = MutableEventUnitLiveData()
    val essayUploadRequested = MutableEventUnitLiveData()
    val videoUploadRequested = MutableEventLiveData<Long>()

    val fileSizeExceeded = MutableEventLiveData<String>()
    val progressVisible = MutableLiveData<Boolean>()
    val qrCodeBitmap = MutableLiveData<Bitmap>()
    val shareLinkFailed = MutableEventUnitLiveData()
    val toastMessage = MutableEventLiveData<String>()

    val titleResId = MutableLiveData<Int>()
    val uploadProgress = MutableLiveData<Int>()
    val uploadNewEvent = MutableEventLiveData<UploadNewData>()
    val uploadAddEvent = MutableEventLiveData<UploadAddData>()

    /**
     * Each call starts another collector that lives until the ViewModel is cleared, and every
     * emitted Boolean overwrites fieldsValid.
     */
    fun listenEnterCompetitionDataFields(validityFlow: Flow<Boolean>) {
        viewModelScope.launch {
            validityFlow.collect(FieldsValidCollector(this@SubmitContributionViewModel))
        }
    }

    /** The stage decides the continue step: stage 1 enters a new competitor, later stages add a submission. */
    fun onInit(communityId: String?, competitionId: String, stage: Int) {
        this.competitionId = competitionId
        this.stage = stage
        viewModelScope.launch {
            // The !! throws NullPointerException inside the coroutine if the repository finds no
            // competition for this id.
            val todoCompetitionEntity =
                competitionRepository.getCompetitionById(competitionId)!!
            competitionEntity = todoCompetitionEntity
            // Any file type other than ESSAY or VIDEO leaves titleResId unset.
            when (competitionEntity.submissionFileType) {
                CompetitionEntity.SubmissionFileType.ESSAY -> {
                    titleResId.value = R.string.submit_essay_to
                }
                CompetitionEntity.SubmissionFileType.VIDEO -> {
                    titleResId.value = R.string.submit_video_to
                }
                else -> {}
            }
        }
    }

    fun onShareCreated() {
        viewModelScope.launch {
            val link = dynamicLinkHandler.getDynamicFirebaseLinkChannel(channelEntity)
            if (link != null) {
                // shareUrl keeps the link together with its explanation text, while the QR code
                // encodes only the bare link.
                shareUrl = link.linkWithExplanation
                // If renderQr returns null, the previous qrCodeBitmap stays in place and no
                // failure event is posted.
                qrCodeHelper.renderQr(link.onlyLink, true)?.apply {
                    qrCodeBitmap.value = this
                }
            } else {
                shareLinkFailed.postUnitEvent()
            }
        }
    }

    fun onUploadClicked() {
        viewModelScope.launch {
            // This reads competitionEntity, so a click before onInit's load finishes throws, and
            // file types other than ESSAY or VIDEO post nothing.
            when (competitionEntity.submissionFileType) {
                CompetitionEntity.SubmissionFileType.ESSAY -> essayUploadRequested.postUnitEvent()
                // For VIDEO, the event carries a fixed Long value as its payload.
                CompetitionEntity.SubmissionFileType.VIDEO -> videoUploadRequested.postEvent(300500L)
                else -> {}
            }
        }
    }

    data class CompetitionFile(
        val fileName: String,
        val fileSize: Long,
    )

    private class FieldsValidCollector(
        private val viewModel: SubmitContributionViewModel,
    ) : FlowCollector<Boolean> {
        /**
         * viewModelScope runs on the main dispatcher, so setting value directly here meets
         * LiveData's main-thread rule.
         */
        override suspend fun emit(value: Boolean) {
            viewModel.fieldsValid.value = value
        }
    }
}
