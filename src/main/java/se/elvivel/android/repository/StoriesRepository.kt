/*
 * Keeps the local story database in step with the stories server. Each network call goes through
 * the API, and the matching DAO writes or deletes run inside map on the call's ResultApi. Creating
 * a story copies the media to a temp file and uploads it while reporting progress, then creates
 * the story with its visibility and link metadata; uploadStories does this for a batch, one story
 * after another. The read side wraps DAO flows in mapping and ordering flows, and
 * orderStoriesByTimestampAndSeenStatus sets the order in which authors are listed.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.joda.time.DateTime
import se.mitarix.doodle.core.text.TextLayer
import se.elvivel.android.communication.api2.CountingRequestBody
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.communication.modelws.WsActionStoryView
import se.elvivel.android.db.dao.MainDao
import se.elvivel.android.db.entity.MemberEntityUpdate
import se.elvivel.android.db.entity.StoryUserReactionEntity
import se.elvivel.android.domain.api.CommentApi
import se.elvivel.android.domain.api.ReactionApi
import se.elvivel.android.domain.api.ReportStoryApi
import se.elvivel.android.domain.api.SendStoriesApi
import se.elvivel.android.domain.api.StoryApi
import se.elvivel.android.domain.api.StoryMetadataApi
import se.elvivel.android.domain.api.toStoryEntity
import se.elvivel.android.domain.api.toStoryMetadataEntity
import se.elvivel.android.domain.attachments.AttachmentOutgoingQuality
import se.elvivel.android.file.FileAttachmentProcessor
import se.elvivel.android.ui.stories.create.CreateStoryViewModel
import se.elvivel.android.ui.stories.create.StoryVisibilitySelection
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ResultApi
import se.elvivel.librarynetwork.api.map
import se.elvivel.librarynetwork.api.mapImmediate

class StoriesRepository(
  internal val dao: MainDao,
  private val api: SupertextServiceApi,
  internal val currentUser: CurrentUser,
  private val fileAttachmentProcessor: FileAttachmentProcessor,
  private val chatRepository: ChatRepository,
  internal val statsModule: StatsModule
) {
  /**
   * Fetches the whole feed and stores it through saveStories; rows for stories missing from the
   * feed are not removed here.
   */
  suspend fun updateStoriesFeed() {
    api.getStoryFeed()
      .map { (stories) ->
        saveStories(stories)
      }
  }

  /**
   * True while the DAO count for the current user at this moment is below 30; the count is queried
   * once per call, not observed.
   */
  suspend fun isAllowedToCreateStories() = dao.observeChannelOccupancy(
    DateTime.now().millis, currentUser.userIdSt3
  ) < 30

  /**
   * Writes authors first, then stories, then link metadata, so a story's author row is upserted in
   * the same pass as the story.
   */
  suspend fun saveStories(apiStories: List<StoryApi>) {
    // One member row per story, so an author with several stories is written once for each of
    // them.
    dao.insertReactionsList(apiStories.map {
      MemberEntityUpdate(
        id = it.author.id,
        displayName = it.author.name,
        avatarUrl = it.author.avatarUrl
      )
    })

    dao.insertStoriesList(apiStories.map { it.toStoryEntity() })

    // Stories with no metadata or no links give null and are dropped; each link becomes its own
    // row keyed by the story id, e.g. 2 stories with 3 and 1 links give 4 rows.
    val storiesMetadata = apiStories.mapNotNull { story ->
      story.storyMetadataApi?.links?.map { link -> link.toStoryMetadataEntity(story.id) }
    }
      .flatten()

    dao.insertMemberSettingsRows(storiesMetadata)
  }

  suspend fun syncArchivedOwnStories() = api.getArchivedStories()
    .map { feed ->
      saveStories(feed.stories)
    }

  suspend fun updateStoryViews(storyViewUpdate: WsActionStoryView.StoryViewUpdate) {
    // A view time is only stored for the current user's own views, so another viewer's event
    // leaves the current user's seen state alone.
    if (currentUser.userIdSt3 == storyViewUpdate.userId) {
      dao.updateMessageReactions(storyViewUpdate.viewedAt.millis, storyViewUpdate.storyId)
    }
    // Events without a summary leave the stored view count as it is.
    storyViewUpdate.storyStatsSummary?.let {
      dao.updateCommunityIcon(
        it.viewsCount,
        storyViewUpdate.storyId
      )
    }
  }

  suspend fun syncStory(storyId: String) = api.getStory(storyId).map { story ->
    saveStories(listOf(story.storyApi))
  }

  suspend fun updateStoryStats(storyId: String) {
    api.getStoryStats(storyId)
      .map { statsSummary ->
        dao.updateCommunityIcon(statsSummary.summary.viewsCount, storyId)
        // The views dialog lists these: a member row for every user, a viewer row for each one
        // with a view time.
        dao.insertReactionsList(statsSummary.userStats.map {
          MemberEntityUpdate(it.user.id, displayName = it.user.name, avatarUrl = it.user.avatarUrl)
        })
        // Users without a view time are skipped, so a user appears as a member but gets no viewer
        // row; a null reactions list is stored as an empty string.
        dao.replaceCommunityMembers(storyId, statsSummary.userStats.mapNotNull {
          val viewedAt = it.viewedAt ?: return@mapNotNull null
          StoryUserReactionEntity(storyId, it.user.id, it.reactions?.joinToString("") ?: "", viewedAt)
        })
      }
  }

  suspend fun addReaction(storyId: String, reaction: String) =
    api.addStoryReaction(storyId, ReactionApi(reaction)).map {
      // The stored reactions are one concatenated string; adding "C" to "AB" stores "ABC". With no
      // stored row it starts from an empty string, and adding the same reaction twice appends it
      // twice.
      val userId = currentUser.userIdSt3
      val reactions = dao.getStoryReactions(storyId, userId).orEmpty()
      dao.updateStoryReactions(storyId, userId, reactions + reaction)
    }

  suspend fun deleteReaction(storyId: String, reaction: String) =
    api.deleteStoryReaction(storyId, ReactionApi(reaction)).map {
      deleteStoryReactionDb(storyId, currentUser.userIdSt3, reaction)
    }

  suspend fun deleteStoryReactionDb(storyId: String, userId: String, reaction: String) {
    // replace removes every occurrence, so removing "A" from "ABA" stores "B". When nothing is
    // stored for the user, no update is made.
    dao.getStoryReactions(storyId, userId)?.replace(reaction, "")?.let {
      dao.updateStoryReactions(storyId, userId, it)
    }
  }

  /**
   * The local row is deleted only through the result's map block, after the server call.
   */
  suspend fun deleteStory(storyId: String) = api.deleteStory(storyId).map {
    deleteStoryFromDb(storyId)
  }

  suspend fun deleteStoryFromDb(storyId: String) {
    dao.deleteStory(storyId)
  }

  suspend fun markAsViewed(storyId: String) = api.markStoryViewed(storyId).map {
    // The view time stored is this device's clock at the moment of the response, not a time sent
    // by the server.
    dao.updateMessageReactions(DateTime.now().millis, storyId)
  }

  suspend fun reportStory(storyId: String) = api.reportStory(ReportStoryApi(storyId)).map {
    // Reporting refetches the whole feed rather than editing a single row.
    updateStoriesFeed()
  }

  suspend fun sendStoryMessage(storyId: String, message: String) =
    api.addStoryComment(storyId, CommentApi(message)).map {
      // The comment is saved as a chat message from the server's response.
      chatRepository.saveMessage(it, currentUser)
    }

  suspend fun uploadFile(
    sendStoryData: CreateStoryViewModel.SendStoryData,
    uploadStoryProgress: (Float) -> Unit
  ) = run {
    // Kept by the closure below so that progress is reported only when it grows, e.g. 0.2, 0.2,
    // 0.5 reports 0.2 and then 0.5.
    var lastProgress = 0f
    val file = fileAttachmentProcessor.copyToTempFile(sendStoryData.uri, "story_video")
    // With total 0 the division gives NaN or infinity; NaN never compares greater, so it is not
    // reported.
    val requestFileBody = CountingRequestBody(file.asRequestBody()) { written, total ->
      val progress = written.toFloat() / total
      if (progress > lastProgress) {
        lastProgress = progress
        uploadStoryProgress(progress)
      }
    }
    // The part is built before any video processing, and the body reads the file only when the
    // request is written.
    val filePart = MultipartBody.Part.createFormData("file", file.name, requestFileBody)

    // Video processing gets the same progress callback, so both processing and upload report to
    // the caller.
    when (sendStoryData) {
      is CreateStoryViewModel.SendStoryData.PhotoStory -> api.uploadStoryFile(filePart)
      is CreateStoryViewModel.SendStoryData.VideoStory -> when (
        fileAttachmentProcessor.processVideoAttachment(
          sendStoryData.uri,
          file,
          AttachmentOutgoingQuality.VideoCompetition,
          sendStoryData.mute,
          uploadStoryProgress
        )
      ) {
        // The file is uploaded even when the video could not be processed
        is FileAttachmentProcessor.Result.Failure -> api.uploadStoryFile(filePart)
        FileAttachmentProcessor.Result.Success -> api.uploadStoryFile(filePart)
      }
    }
  }

  suspend fun uploadStory(
    sendStoryData: CreateStoryViewModel.SendStoryData,
    storyVisibilitySelection: StoryVisibilitySelection,
    uploadStoryProgress: (Float) -> Unit
  ) = run {
    // Only link widgets of photo stories are sent as story metadata
    val storyMetadata = if (sendStoryData is CreateStoryViewModel.SendStoryData.PhotoStory) {
      // Each link's four corners come from its percent position, and its z index becomes the layer
      // index; an empty list gives no metadata at all.
      sendStoryData.metaDataStories
        .filter { it.widget is TextLayer.WidgetType.Link }
        .map { metaData ->
          val position = metaData.percentPosition
          StoryMetadataApi.Link(
            StoryMetadataApi.Link.CanvasArea(
              topLeftCorner = StoryMetadataApi.Link.CanvasArea.Corner(position.leftTopPercent.x, position.leftTopPercent.y),
              topRightCorner = StoryMetadataApi.Link.CanvasArea.Corner(position.rightTopPercent.x, position.rightTopPercent.y),
              bottomLeftCorner = StoryMetadataApi.Link.CanvasArea.Corner(position.leftBottomPercent.x, position.leftBottomPercent.y),
              bottomRightCorner = StoryMetadataApi.Link.CanvasArea.Corner(position.rightBottomPercent.x, position.rightBottomPercent.y),
              layerIndex = metaData.zIndex
            ),
            (metaData.widget as TextLayer.WidgetType.Link).link
          )
        }
        .takeIf { it.isNotEmpty() }
        ?.let { StoryMetadataApi(it) }
    } else {
      null
    }

    // The story is created only from the uploaded file's id; private viewers are sent by display
    // name, not by id.
    uploadFile(sendStoryData, uploadStoryProgress)
      .mapImmediate { uploadedFile ->
        api.createStory(
          SendStoriesApi(
            uploadedFile.file.id,
            storyVisibilitySelection.storyPrivacySelection,
            storyVisibilitySelection.listSelectedPrivateViewers.map { it.displayName },
            storyMetadata
          )
        )
      }
  }

  /**
   * Each story's share is scaled into one overall percent. For example, with 4 stories, index 2
   * and progress 0.5 give (2 + 0.5) / 4 * 100 = 62.5.
   */
  suspend fun uploadStories(sendStoriesData: List<CreateStoryViewModel.SendStoryData>, storyVisibilitySelection: StoryVisibilitySelection, uploadStoriesProgress: (Float) -> Unit): UploadStoryResult {
    // Counts both Success and SuccessEmpty results; any other result is not counted.
    var created = 0
    sendStoriesData.forEachIndexed { index, sendStoryData ->
      val result = uploadStory(sendStoryData, storyVisibilitySelection) { progress ->
        uploadStoriesProgress((index + progress) / sendStoriesData.size * 100)
      }
      // Only a 400 stops the loop. Other failures move on to the next story; the method then
      // returns Failure, and logs the count of stories created.
      if (result is ResultApi.Failure && result.apiRequestException.errorCode == BAD_REQUEST_ERROR) {
        // Returning here skips the stats event, and stories already created stay created.
        return UploadStoryResult.LimitExceed
      }
      if (result is ResultApi.Success || result is ResultApi.SuccessEmpty) created++
    }

    // With 3 stories and 2 created this logs "2" and returns Failure; an empty list logs "0" and
    // returns Success.
    statsModule.logEvent("stories_added", mapOf("count" to created.toString()))
    return if (created == sendStoriesData.size) UploadStoryResult.Success else UploadStoryResult.Failure
  }

  /** The active stories, one entry per author, in display order. */
  fun getActiveStoriesFlow(): Flow<List<StoryUserData>> =
    ActiveStoriesOrderedFlow(ArchivedOwnStoriesMapFlow(dao.observeActiveStories(DateTime.now().millis)), this)

  /** The story's author with that one story; nothing is emitted until the story is stored. */
  fun getStoryFlow(storyId: String): Flow<StoryUserData> =
    FirstOrderedStoryFlow(ArchivedOwnStoriesMapFlow(dao.observeStoryWithAuthor(storyId)).filter { it.isNotEmpty() }, this)

  /** The current user's stored stories, active and expired. */
  fun getArchivedOwnStoriesFlow(): Flow<List<StoryUserData>> =
    ArchivedOwnStoriesMapFlow(dao.observeUserStories(currentUser.userIdSt3))

  /**
   * Other authors whose stories are all seen come first, then authors with unseen stories, then
   * the current user's entries last. Each group is sorted by its first sorted story's creation
   * time, newest first, and authors with no stories or no time sort to the end of their group.
   */
  fun orderStoriesByTimestampAndSeenStatus(storyUserData: List<StoryUserData>): List<StoryUserData> {
    val currentUserStories = storyUserData.filter { it.storyUserId == currentUser.userIdSt3 }
    val otherUser = storyUserData.filter { it.storyUserId != currentUser.userIdSt3 }

    return otherUser.filter(StoryUserData::allStoriesSeen)
      .sortedByDescending { it.sortedStories.firstOrNull()?.createdAt?.millis }
      .plus(
        otherUser.filter { !it.allStoriesSeen }
          .sortedByDescending { it.sortedStories.firstOrNull()?.createdAt?.millis }
          .plus(currentUserStories)
      )
  }

  companion object {
    /**
     * Status code checked by uploadStories to stop the batch and return LimitExceed.
     */
    const val BAD_REQUEST_ERROR = 400
  }
}
