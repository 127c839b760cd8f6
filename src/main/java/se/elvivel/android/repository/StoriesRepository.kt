package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.joda.time.DateTime
import se.mitarix.doodle.core.text.TextLayer
import se.elvivel.android.communication.api2.CountingRequestBody
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.communication.modelws.WsActionStoryView
import se.elvivel.android.db.dao.MainDao
import se.elvivel.android.db.entity.MemberEntityUpdate
import se.elvivel.android.domain.api.CommentApi
import se.elvivel.android.domain.api.ReactionApi
import se.elvivel.android.domain.api.ReportStoryApi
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
   * The users with live stories, ordered by timestamp and seen status (the inbox strip).
   */
  fun getActiveStories(): Flow<List<StoryUserData>> =
    ActiveStoriesOrderedFlow(ActiveStoriesMapFlow(dao.observeMembersWithStories()), this)

  suspend fun updateStoriesFeed() {
    api.getStoryFeed()
      .map { (stories) ->
        saveStories(stories)
      }
  }

  /**
   * Creation is allowed only while the occupancy count at the current time is below 30. A count of
   * 30 or more blocks it.
   */
  suspend fun isAllowedToCreateStories() = dao.observeChannelOccupancy(
    DateTime.now().millis, currentUser.userIdSt3
  ) < 30

  suspend fun saveStories(apiStories: List<StoryApi>) {
    // There is one update per story, so an author with several stories appears several times.
    dao.insertReactionsList(apiStories.map {
      MemberEntityUpdate(
        member_id = it.author.id,
        picture_new = it.author.picture,
        name_new = it.author.name
      )
    })

    dao.insertStoriesList(apiStories.map { it.toStoryEntity() })

    // Stories without metadata or links are skipped. The links of all stories are flattened into
    // one list, each tied to its story id.
    val storiesMetadata = apiStories.mapNotNull { story ->
      story.storyMetadataApi?.links?.map { link -> link.toStoryMetadataEntity(story.id) }
    }
      .flatten()

    dao.insertMemberSettingsRows(storiesMetadata)
  }

  /**
   * Only the first element of the archived response is saved.
   */
  suspend fun syncArchivedOwnStories() = api.getArchivedStories()
    .map { stories ->
      saveStories(stories.first)
    }

  suspend fun updateStoryViews(storyViewUpdate: WsActionStoryView.StoryViewUpdate) {
    // The viewed time is stored only for the current user's own view. The count below is updated
    // for any update that carries stats.
    if (currentUser.userIdSt3 == storyViewUpdate.userId) {
      dao.updateMessageReactions(storyViewUpdate.viewedAt.millis, storyViewUpdate.storyId)
    }
    storyViewUpdate.statsSummary?.let {
      dao.updateCommunityIcon(
        it.viewsCount,
        storyViewUpdate.storyId
      )
    }
  }

  suspend fun syncStory(storyId: String) = api.getStory(storyId).map { story ->
    saveStories(listOf(story))
  }

  suspend fun updateStoryStats(storyId: String) {
    api.getStoryStats(storyId)
      .map { statsSummary ->
        dao.updateCommunityIcon(statsSummary.viewsCount, storyId)
      }
  }

  suspend fun addReaction(storyId: String, reaction: String) =
    api.addStoryReaction(storyId, ReactionApi(reaction)).map {
      val userId = currentUser.userIdSt3
      // A null reaction string is treated as empty, and the new reaction is appended to the end.
      val reactions = dao.getStoryReactions(storyId, userId).orEmpty()
      dao.updateStoryReactions(storyId, userId, reactions + reaction)
    }

  suspend fun deleteReaction(storyId: String, reaction: String) =
    api.deleteStoryReaction(storyId, ReactionApi(reaction)).map {
      deleteStoryReactionDb(storyId, currentUser.userIdSt3, reaction)
    }

  suspend fun deleteStoryReactionDb(storyId: String, userId: String, reaction: String) {
    // replace removes every occurrence of the reaction text. When no reactions are stored (null),
    // nothing is written.
    dao.getStoryReactions(storyId, userId)?.replace(reaction, "")?.let {
      dao.updateStoryReactions(storyId, userId, it)
    }
  }

  suspend fun deleteStory(storyId: String) = api.deleteStory(storyId).map {
    deleteStoryFromDb(storyId)
  }

  suspend fun deleteStoryFromDb(storyId: String) {
    dao.deleteStory(storyId)
  }

  suspend fun markAsViewed(storyId: String) = api.markStoryViewed(storyId).map {
    dao.updateMessageReactions(DateTime.now().millis, storyId)
  }

  suspend fun reportStory(storyId: String) = api.reportStory(ReportStoryApi(storyId)).map {
    // After a report the feed is fetched again instead of deleting the story locally.
    updateStoriesFeed()
  }

  suspend fun sendStoryMessage(storyId: String, message: String) =
    api.addStoryComment(storyId, CommentApi(message)).map {
      chatRepository.saveMessage(it)
    }

  suspend fun uploadFile(
    sendStoryData: CreateStoryViewModel.SendStoryData,
    uploadStoryProgress: (Float) -> Unit
  ) = run {
    var lastProgress = 0f
    val file = fileAttachmentProcessor.copyToFile(sendStoryData.uri, "story_video")
    val requestFileBody = CountingRequestBody(file.asRequestBody()) { progress ->
      if (progress > lastProgress) {
        lastProgress = progress
        uploadStoryProgress(progress)
      }
    }
    val filePart = MultipartBody.Part.createFormData("file", file.name, requestFileBody)

    // Photos are uploaded as copied. Videos are uploaded with the same part whether processing
    // succeeds or fails.
    when (sendStoryData) {
      is CreateStoryViewModel.SendStoryData.PhotoStory -> api.uploadStoryFile(filePart)
      is CreateStoryViewModel.SendStoryData.VideoStory -> when (
        fileAttachmentProcessor.processVideo(
          sendStoryData.uri,
          file,
          AttachmentOutgoingQuality.VideoCompetition,
          sendStoryData.isMuted,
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
      sendStoryData.metaData
        .filter { it.widgetType is TextLayer.WidgetType.Link }
        .map { metaData ->
          val position = metaData.percentPosition
          StoryMetadataApi.Link(
            StoryMetadataApi.Link.CanvasArea(
              StoryMetadataApi.Link.CanvasArea.Corner(position.topLeft.x, position.topLeft.y),
              StoryMetadataApi.Link.CanvasArea.Corner(position.topRight.x, position.topRight.y),
              StoryMetadataApi.Link.CanvasArea.Corner(position.bottomLeft.x, position.bottomLeft.y),
              StoryMetadataApi.Link.CanvasArea.Corner(position.bottomRight.x, position.bottomRight.y),
              metaData.rotation
            ),
            (metaData.widgetType as TextLayer.WidgetType.Link).url
          )
        }
        .takeIf { it.isNotEmpty() }
        ?.let { StoryMetadataApi(it) }
    } else {
      null
    }

    uploadFile(sendStoryData, uploadStoryProgress)
      .mapImmediate { uploadedFile ->
        api.createStory(uploadedFile, storyVisibilitySelection, storyMetadata)
      }
  }

  /**
   * Each story's share is scaled into one overall fraction. For example, with 4 stories, index 2
   * and progress 0.5 give (2 + 0.5) / 4 = 0.625.
   */
  suspend fun uploadStories(sendStoriesData: List<CreateStoryViewModel.SendStoryData>, storyVisibilitySelection: StoryVisibilitySelection, uploadStoriesProgress: (Float) -> Unit): UploadStoryResult {
    sendStoriesData.forEachIndexed { index, sendStoryData ->
      val result = uploadStory(sendStoryData, storyVisibilitySelection) { progress ->
        uploadStoriesProgress((index + progress) / sendStoriesData.size)
      }
      // Only a 400 stops the loop. Other failures move on to the next story, and the method still
      // returns Success and logs the full count.
      if (result is ResultApi.Failure && result.error.code == BAD_REQUEST_ERROR) {
        return UploadStoryResult.LimitExceed
      }
    }

    statsModule.logEvent("stories_added", mapOf("count" to sendStoriesData.size.toString()))
    return UploadStoryResult.Success
  }

  fun orderStoriesByTimestampAndSeenStatus(storyUserData: List<StoryUserData>): List<StoryUserData> {
    val currentUserStories = storyUserData.filter { it.storyUserId == currentUser.userIdSt3 }
    val otherUser = storyUserData.filter { it.storyUserId != currentUser.userIdSt3 }

    // Other users whose stories are all seen come first, then those with unseen stories, each
    // group newest first. The current user's entries always come last.
    return otherUser.filter(StoryUserData::allStoriesSeen)
      .sortedByDescending { it.lastStoryTimestamp }
      .plus(
        otherUser.filter { !it.allStoriesSeen() }
          .sortedByDescending { it.lastStoryTimestamp }
          .plus(currentUserStories)
      )
  }

  companion object {
    const val BAD_REQUEST_ERROR = 400
  }
}
