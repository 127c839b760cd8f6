/*
 * Moves competition data between the server API and the local Room database, and handles uploading
 * and downloading submission files. The read methods hand back MainDao flows and queries
 * unchanged. The fetch methods call SupertextServiceApi and, on success, save competitors,
 * submissions and channels through saveCompetitorsSubmissions and ChannelsSharedRepository,
 * sometimes inside one Room transaction. Submitting starts with uploadFile, which copies the
 * picked file to a temp file, reports throttled progress and, for videos, processes the file
 * before posting it. The returned file id is then used to join the competition or add a
 * submission. Essay PDFs are opened from the local cache or queued on SupertextDownloadManager,
 * and cancelCompetitionDownload can stop a queued or current download.
 */
package se.elvivel.android.repository

import android.database.sqlite.SQLiteConstraintException
import android.net.Uri
import androidx.room.withTransaction
import kotlinx.coroutines.flow.Flow
import se.elvivel.android.db.entity.join.ChannelCompetitorDataDbJoin
import se.elvivel.android.db.entity.join.CompetitionSubmissionDbJoin
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.joda.time.DateTime
import se.elvivel.android.communication.FileToDownload
import se.elvivel.android.communication.api2.CountingRequestBody
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.db.dao.MainDao
import se.elvivel.android.db.entity.CompetitionEntity
import se.elvivel.android.domain.api.UploadFileResponseApi
import se.elvivel.android.domain.api.competition.CompetitionApi
import se.elvivel.android.domain.api.competition.CompetitorApi
import se.elvivel.android.domain.api.competition.CompetitorChannelApi
import se.elvivel.android.domain.api.competition.SendCompetitionApi
import se.elvivel.android.domain.api.competition.SendVoteApi
import se.elvivel.android.domain.api.competition.SubmissionApi
import se.elvivel.android.domain.attachments.AttachmentOutgoingQuality
import se.elvivel.android.file.FileAttachmentProcessor
import se.elvivel.android.file.SupertextDownloadManager
import se.elvivel.android.file.SupertextFile
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.file.SupportedFileType
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.ui.chatview.MessageClickHandlerViewModel
import se.elvivel.android.ui.competition.CompetitionVoteLayoutFileClickListener
import se.elvivel.android.util.extensions.isNonEmptyFile
import se.elvivel.librarynetwork.api.ApiException
import se.elvivel.librarynetwork.api.ResultApi
import se.elvivel.librarynetwork.api.map
import se.elvivel.librarynetwork.api.mapWhenSuccessImmediate
import kotlin.math.abs

/**
 * Holds no mutable state of its own. Upload progress lives only inside each uploadFile call, and
 * download state lives in the shared downloadManager.
 */
class CompetitionRepository(
    private val supertextPath: SupertextPath,
    private val downloadManager: SupertextDownloadManager,
    private val dbTransactionExecutor: DbTransactionExecutor,
    private val mainDao: MainDao,
    private val supertextServiceApi: SupertextServiceApi,
    private val fileAttachmentProcessor: FileAttachmentProcessor,
    private val statsModule: StatsModule,
    private val channelsSharedRepository: ChannelsSharedRepository,
    private val exceptionReporter: ExceptionReporter,
) {
    fun observeCompetitorChannels(competitionId: String): Flow<List<ChannelCompetitorDataDbJoin>> =
        mainDao.observeCompetitorChannels(competitionId)

    suspend fun getCompetitionById(competitionId: String) = mainDao.getCompetitionById(competitionId)

    fun observeCompetitionSubmissions(competitionId: String): Flow<CompetitionSubmissionDbJoin?> =
        mainDao.observeCompetitionSubmissions(competitionId)

    /**
     * Writes the competitions first, then their competitors, one call per competition. These
     * writes are not wrapped in a transaction, so a failure part way leaves the earlier rows in
     * place.
     */
    suspend fun saveCompetitions(competitions: List<CompetitionApi>, userIsParticipant: Boolean) {
        mainDao.insertMessageDlrs(competitions.map { competition ->
            CompetitionEntity(
                id = competition.id,
                name = competition.name,
                startedAt = competition.startedAt,
                competitorsCount = competition.competitorsCount,
                activeStage = competition.activeStage,
                finishedAt = competition.finishedAt,
                submissionFileType = competition.fileType,
            )
        })
        // userIsParticipant is passed positionally as saveSubmissions, and
        // saveCompetitorsAsParticipants keeps its default of false. A competition whose competitor
        // is null gets only its entity row.
        competitions.forEach {
            it.competitor?.let { competitor ->
                saveCompetitorsSubmissions(listOf(competitor), it.id, userIsParticipant)
            }
        }
    }

    /**
     * Always requests stage 1, optionally for one user's submission. Competitors are recorded as
     * participants here, which refreshCompetitionsStage does not do.
     */
    suspend fun updateCompetitors(competitionId: String, userToLoadSubmission: String?) =
        supertextServiceApi.getCompetitors(competitionId, 1, userToLoadSubmission).map {
            // The transaction makes the competitor, submission and channel writes commit together
            // or not at all, so observers never see competitors without their channels.
            dbTransactionExecutor.database.withTransaction {
                saveCompetitorsSubmissions(it.competitors, competitionId, saveSubmissions = true, saveCompetitorsAsParticipants = true)
                it.channels?.let { channels -> channelsSharedRepository.saveChannelsAndMembers(null, channels) }
            }
            // Returns the response itself, so callers get the server data as well as the saved
            // rows.
            it
        }

    /**
     * Same flow as updateCompetitors, but for any stage, with no user filter and without adding
     * participant rows.
     */
    suspend fun refreshCompetitionsStage(stage: Int, competitionId: String) =
        supertextServiceApi.getCompetitors(competitionId, stage, null).map {
            dbTransactionExecutor.database.withTransaction {
                saveCompetitorsSubmissions(it.competitors, competitionId, saveSubmissions = true, saveCompetitorsAsParticipants = false)
                it.channels?.let { channels -> channelsSharedRepository.saveChannelsAndMembers(null, channels) }
            }
            it
        }

    /**
     * Returns the result of joinCompetition, or the upload result unchanged if the upload does not
     * succeed.
     */
    suspend fun uploadContribution(
        pickedFileUri: Uri,
        description: String,
        fileName: String,
        channelName: String,
        competitionId: String,
        fileType: CompetitionEntity.SubmissionFileType,
        onProgressUpdate: (Float) -> Unit,
    ) =
        run {
            exceptionReporter.reportMessage("Start upload contribution (pickedFileUri: $pickedFileUri, fileName: $fileName)")
            statsModule.logEvent("competition_upload_start", mapOf("competition_stage" to "stage_1" , "competition_file_type" to fileType.name))
            uploadFile(pickedFileUri, competitionId, fileName, onProgressUpdate, fileType).mapWhenSuccessImmediate {
                // competitorName takes the channel name chosen by the user, and submissionFileId
                // links the file just uploaded.
                val sendCompetition = SendCompetitionApi(
                    communityId = null,
                    competitorName = channelName,
                    submissionFileId = it.file.id
                )
                supertextServiceApi.joinCompetition(competitionId, sendCompetition).map {
                    // The join response carries a single competitor and channel, which are saved
                    // the same way a competitor list would be.
                    saveCompetitorsSubmissions(listOf(it.competitor), competitionId, saveSubmissions = true, saveCompetitorsAsParticipants = false)
                    channelsSharedRepository.saveChannelsAndMembers(null, listOf(it.channel))
                    statsModule.logEvent("competition_upload", mapOf("competition_stage" to "stage_1" , "competition_file_type" to fileType.name))
                    it
                }.also { result ->
                    if (result is ResultApi.Failure) {
                        exceptionReporter.reportThrowable(CompetitionUploadFailedException(result.apiRequestException))
                    }
                    if (result is ResultApi.NetworkError) {
                        exceptionReporter.reportThrowable(CompetitionUploadNetworkErrorException())
                    }
                }
            }
        }

    /**
     * Applies the server's vote state locally for the given channel after a successful vote.
     */
    suspend fun voteCompetition(competitionId: String, channelId: String, position: Int, userId: String) =
        supertextServiceApi.voteInCompetition(competitionId, SendVoteApi(userId, position)).map {
            val lastMessagePosition = it.myVote.count
            val messageCreatedAt = it.myVote.latestVoteTime
            // nextVoteTimeout is in seconds and is turned into an absolute epoch time in
            // milliseconds. For example, a timeout of 30 gives now + 30000. A null timeout stays
            // null.
            val messageEditableUntil = it.myVote.nextVoteTimeout?.let { DateTime.now().millis + it * 1000L }
            mainDao.deleteMessagesBefore(lastMessagePosition, messageCreatedAt, messageEditableUntil, channelId)
            statsModule.logEvent("competition_vote", null)
            it
        }

    /**
     * The defaults save submissions but not participants. Every competitor passed in goes to
     * replaceMemberRows, whatever the flags.
     */
    suspend fun saveCompetitorsSubmissions(
        competitors: List<CompetitorApi>,
        competitionId: String,
        saveSubmissions: Boolean = true,
        saveCompetitorsAsParticipants: Boolean = false,
    ) {
        mainDao.replaceMemberRows(competitionId, competitors)
        if (saveCompetitorsAsParticipants) {
            mainDao.insertCompetitorsForCompetition(competitionId, competitors.map { it.userId })
        }

        if (saveSubmissions) {
            // Flattens the submissions of all competitors into one insert. Each submission is
            // tagged with competitionId and the userId of the competitor it came from. An empty
            // competitor list gives an empty insert.
            mainDao.insertAiPersonas(competitors.flatMap { competitor ->
                competitor.submissionApis.map { submissionApi ->
                    submissionApi.toSubmissionEntity(competitionId, competitor.userId)
                }
            })
        }
    }

    /**
     * A SQLiteConstraintException from the insert is caught and dropped, so a row that breaks a
     * constraint is skipped quietly instead of failing the caller.
     */
    suspend fun saveSubmissions(competitionId: String, userId: String, submission: SubmissionApi) = try {
        mainDao.insertAiPersonas(listOf(submission.toSubmissionEntity(competitionId, userId)))
    } catch (_: SQLiteConstraintException) {

    }

    /**
     * Uses the websocket-specific entity mapping and a different DAO insert than saveSubmissions.
     * Constraint violations are swallowed in the same way.
     */
    suspend fun saveSubmissionsWsUpdate(competitionId: String, userId: String, it: SubmissionApi) {
        try {
            mainDao.insertChannelSettings(listOf(it.toSubmissionEntityWsUpdate(competitionId, userId)))
        } catch (_: SQLiteConstraintException) {
        }
    }

    /**
     * Adds another file to an existing entry. competitorName is null because no new competitor is
     * being named.
     */
    suspend fun addCompetitionSubmission(
        pickedFileUri: Uri,
        fileName: String,
        competitionId: String,
        onProgressUpdate: (Float) -> Unit,
        fileType: CompetitionEntity.SubmissionFileType
    ): ResultApi<CompetitorChannelApi> {
        exceptionReporter.reportMessage("Start add contribution (pickedFileUri: $pickedFileUri, fileName: $fileName)")
        return uploadFile(pickedFileUri, competitionId, fileName, onProgressUpdate, fileType).mapWhenSuccessImmediate {
            supertextServiceApi.addCompetitionSubmission(competitionId, SendCompetitionApi(communityId = null, competitorName = null, submissionFileId = it.file.id)).map {
                saveCompetitorsSubmissions(listOf(it.competitor), competitionId, saveSubmissions = true, saveCompetitorsAsParticipants = false)
                channelsSharedRepository.saveChannelsAndMembers(null, listOf(it.channel))
                it
            }
        }.also { result ->
            if (result is ResultApi.Failure) {
                exceptionReporter.reportThrowable(CompetitionUploadFailedException(result.apiRequestException))
            }
            if (result is ResultApi.NetworkError) {
                exceptionReporter.reportThrowable(CompetitionUploadNetworkErrorException())
            }
        }
    }

    /**
     * For ESSAY the temp file is uploaded directly. For VIDEO, processVideoAttachment runs on the
     * temp file first, and the same request body is uploaded afterwards.
     */
    suspend fun uploadFile(
        pickedFileUri: Uri,
        competitionId: String,
        fileName: String,
        onProgressUpdate: (Float) -> Unit,
        fileType: CompetitionEntity.SubmissionFileType
    ): ResultApi<UploadFileResponseApi> {
        // Captured and updated by the progress lambda, so it lives for one upload only.
        var previousProgressPercentage = 0f

        val tempFile = fileAttachmentProcessor.copyToTempFile(pickedFileUri, fileName)
        // bytesWritten 300 of 1000 gives 30%. An essay reports 30, and a video reports 50 + 15 =
        // 65.
        val countingRequestBody = CountingRequestBody(tempFile.asRequestBody()) { bytesWritten, contentLength ->
            val progressPercent = (bytesWritten * 100.0f) / contentLength
            // For videos the upload covers the upper half of the progress range
            val currentProgressPercentage =
                when (fileType) {
                    CompetitionEntity.SubmissionFileType.VIDEO -> 50f + progressPercent / 2
                    else -> progressPercent
                }
            // Progress is reported only when it rises by more than 5 points. Starting from 0, a
            // value of 4 is skipped and 6 is sent. Smaller steps and any backward movement are
            // dropped.
            if (currentProgressPercentage > previousProgressPercentage && abs(currentProgressPercentage - previousProgressPercentage) > 5) {
                onProgressUpdate(currentProgressPercentage)
                previousProgressPercentage = currentProgressPercentage
            }
        }
        // The multipart field name "file" and fileName are what the upload endpoints receive.
        val multiPartBody = MultipartBody.Part.createFormData("file", fileName, countingRequestBody)

        return when(fileType) {
            CompetitionEntity.SubmissionFileType.ESSAY -> supertextServiceApi.uploadCompetitionFile(competitionId, multiPartBody)
            CompetitionEntity.SubmissionFileType.VIDEO -> {
                exceptionReporter.recordMessage("Started to process video attachment for competition")
                val result = fileAttachmentProcessor.processVideoAttachment(pickedFileUri, tempFile, AttachmentOutgoingQuality.VideoCompetition, false, onProgressUpdate)
                // A processing failure is only reported: the upload on the next step still runs
                // for both outcomes.
                when (result) {
                    is FileAttachmentProcessor.Result.Failure -> exceptionReporter.reportThrowable(CompetitionVideoProcessFailedException(result.exception))
                    FileAttachmentProcessor.Result.Success -> {}
                }
                supertextServiceApi.uploadCompetitionFile(competitionId, multiPartBody)
            }
        }
    }

    /**
     * Downloads are matched by downloadId, which downloadEssayCompetition sets to the download
     * URL. Callers therefore pass that URL as fileId.
     */
    fun cancelCompetitionDownload(fileId: String) {
        // When the target is the running download, the job is also cancelled and currentDownload
        // cleared before processQueue is called. Otherwise only cancelDownload is called, leaving
        // the current download running.
        if (fileId == downloadManager.currentDownload?.downloadId) {
            downloadManager.cancelDownload(fileId)
            downloadManager.downloadJob?.cancel()
            downloadManager.currentDownload = null
            downloadManager.processQueue()
        } else {
            downloadManager.cancelDownload(fileId)
        }
    }

    fun downloadEssayCompetition(
        id: String,
        downloadUrl: String,
        listener: CompetitionVoteLayoutFileClickListener
    ) {
        // The file is always treated as a PDF named "essay_1" and cached under the given id.
        // Repeated calls for the same id therefore resolve to the same local file.
        val fileType = SupportedFileType.PDF
        val file = SupertextFile(fileType, null, randomTempID = null, fileCacheID = id, definedFileName = "essay_1")
        val localFile = file.resolveFile(supertextPath)
        // resolveFile may give null, and isNonEmptyFile is false then, so the !! below only runs
        // on a present, non-empty file. An empty cached file triggers a fresh download.
        if (localFile.isNonEmptyFile) {
            val mimeType = fileType.mimeType
            // Nothing is opened when the PDF mime type is blank.
            if (mimeType.isNotBlank()) {
                listener.onOpenLocalDocumentClick(MessageClickHandlerViewModel.OpenLocalDocument(localFile!!, mimeType))
            }
        } else {
            val uri = Uri.parse(downloadUrl)
            val destination = file.getCacheFile(supertextPath)
            // onCompleted opens the cache destination with the file's mime type. onProgress is
            // ignored, so this download shows no progress.
            val fileToDownload = FileToDownload(
                downloadId = downloadUrl,
                source = uri,
                destination = destination,
                null,
                file = file,
                onCompleted = {
                    listener.onOpenLocalDocumentClick(MessageClickHandlerViewModel.OpenLocalDocument(destination, file.fileType.mimeType))
                },
                onProgress = {}
            )
            downloadManager.enqueueDownload(fileToDownload)
        }
    }

    /**
     * Wraps the processing error so it can be reported while the upload continues.
     */
    class CompetitionVideoProcessFailedException(reason: Throwable) : Exception(reason)
    /**
     * Keeps the ApiException from a failed upload, join or add as the cause.
     */
    class CompetitionUploadFailedException(reason: ApiException) : Exception(reason)
    /**
     * Carries no cause, because a network error result gives no exception here.
     */
    class CompetitionUploadNetworkErrorException : Exception()
}
