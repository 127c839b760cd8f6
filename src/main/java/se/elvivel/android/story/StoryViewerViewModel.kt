/*
 * Drives a story viewer: it keeps the story users, the selected user, the index and id of the
 * shown story and a viewer state, and publishes changes to the screen as one-shot LiveData events.
 * Users arrive through UserFeedFlow or SelectedStoryFlow, which store them here and call
 * selectUser or updateUiState. selectUser posts the sorted stories and moves to PreloadingList,
 * and showUserStory then posts the story at storyIndex for loading. Taps go through onTapAt, which
 * opens a link or runs the left or right action, and network calls run in viewModelScope and
 * report through messageEvent and closeEvent.
 */
package se.elvivel.android.story

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import se.mitarix.doodle.core.gizmo.ObjectLayer
import se.mitarix.doodle.core.text.TextLayer
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.R
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.repository.OwnStoryViewsData
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StoriesRepository
import se.elvivel.android.repository.Story
import se.elvivel.android.repository.StoryType
import se.elvivel.android.repository.StoryUserData
import se.elvivel.android.ui.inbox.StoryInteractionListener
import se.elvivel.android.ui.inbox.StoryUserDataListItem
import se.elvivel.android.ui.inbox.createListItems
import se.elvivel.android.ui.stories.create.StoryPrivacy
import se.elvivel.android.util.polygon.Point
import se.elvivel.android.util.polygon.Polygon
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ResultApi

class StoryViewerViewModel(
    val storiesRepository: StoriesRepository,
    val currentUser: CurrentUser,
    val resourceProvider: ResourceProvider
) : ViewModel(), StoryInteractionListener {

    val storyCount = MutableEventLiveData<Int>()
    val nextStoryEvent = MutableEventUnitLiveData()
    val failedEvent = MutableEventLiveData<Boolean>()
    val previousStoryEvent = MutableEventUnitLiveData()
    val pauseEvent = MutableEventUnitLiveData()
    val resumeEvent = MutableEventUnitLiveData()
    val playingState = MutableEventLiveData<Boolean>()
    val finishEvent = MutableEventUnitLiveData()
    val closeEvent = MutableEventUnitLiveData()
    val storyIndexEvent = MutableEventLiveData<Int>()
    val imageStoryEvent = MutableEventLiveData<Story>()
    val videoStoryEvent = MutableEventLiveData<Story>()
    val storyTypeEvent = MutableEventLiveData<StoryType>()
    val displayTimeEvent = MutableEventLiveData<Long>()

    /**
     * Id of the user whose stories are shown; getSelectedUser looks it up in storyUsers, so it
     * yields null until a user is selected or if that user is missing from a new list.
     */
    var selectedUserId: String? = null
    /**
     * Id of the shown story, set by showUserStory and looked up by getCurrentStory in the selected
     * user's sorted stories.
     */
    var currentStoryId: String? = null
    /**
     * Position in the selected user's sorted stories; selectUser resets it to 0 and the tap
     * actions compare it with the first and last position.
     */
    var storyIndex = 0
    /**
     * Replaced whole on each emission of UserFeedFlow or SelectedStoryFlow; the selection is found
     * again by id, so it survives a new list.
     */
    var storyUsers = listOf<StoryUserData>()
    /**
     * Set by UserFeedFlow so the stories feed is refreshed at most once per view model.
     */
    var userFeedShown = false

    val userFeedEvent = MutableEventLiveData<Pair<List<StoryUserDataListItem>, CurrentUser>>()
    val storiesEvent = MutableEventLiveData<List<Story?>>()
    val loadingState = MutableEventLiveData<Boolean>()

    /**
     * When false, selectUser posts no users list; initStory clears it for the single-story case.
     */
    var updateUserFeed = true
    /**
     * Starts as Ready; startViewing acts only in that state, and pauseStory and resumeStory check
     * it before changing it.
     */
    var viewState: StoryViewState = StoryViewState.Ready

    data class MenuViewer(val showDelete: Boolean, val showReport: Boolean)

    val menuEvent = MutableEventLiveData<MenuViewer>()

    val toolbarInfo = MutableEventLiveData<ToolbarStoryInfo>()
    val showAnswerButton = MutableEventLiveData<Boolean>()

    data class ImmersiveModeOptions(
        val showTop: Boolean,
        val showListUsers: Boolean,
        val showAnswerButton: Boolean,
        val showOwnViews: Boolean,
        val showStoryVisibility: Boolean,
    )

    val immersiveOptions = MutableEventLiveData<ImmersiveModeOptions>()
    val showListUsers = MutableEventLiveData<Boolean>()
    val showOwnViews = MutableEventLiveData<Boolean>()
    val viewsCountText = MutableEventLiveData<String>()

    val showViewsEvent = MutableEventLiveData<String>()
    val commentEvent = MutableEventLiveData<AddCommentDialogData>()
    val messageEvent = MutableEventLiveData<String>()
    val addStoryEvent = MutableEventUnitLiveData()
    val viewsDialogLoading = MutableEventLiveData<Boolean>()
    val restartProgressEvent = MutableEventUnitLiveData()
    val linkEvent = MutableEventLiveData<String>()

    data class StoryVisibilityData(
        val show: Boolean,
        val privacy: StoryPrivacy?,
    )
    /**
     * Combined with the database stream in getStoryViews, so a new value from setViewsSort
     * re-sorts the latest views.
     */
    val viewsSortState = MutableStateFlow(ViewsListSort.Alphabetically)
    val viewsSort: StateFlow<ViewsListSort> = viewsSortState.asStateFlow()

    /**
     * Result of StoryViewsBuilder: the sorted viewers plus the story's view count and privacy,
     * which are 0 and null when no story row is present.
     */
    data class StoryViewsData(
        val storyViews: List<OwnStoryViewsData>,
        val viewsCount: Long,
        val storyPrivacy: StoryPrivacy?,
    )

    val storyVisibility = MutableEventLiveData<StoryVisibilityData>()

    /**
     * Resumes first, then shows the top bar always, the users list and answer button only for
     * others' stories, and the views count and visibility only for the user's own.
     */
    fun showImmersiveMode() {
        resumeStory()
        immersiveOptions.postEvent(
            ImmersiveModeOptions(
            showTop = true,
            showListUsers = !isOwnStory(),
            showAnswerButton = !isOwnStory(),
            showOwnViews = isOwnStory(),
            showStoryVisibility = isOwnStory()
        )
        )
    }

    /**
     * Only Viewing, Answering or Failed can be paused; in any other state, such as Loading,
     * nothing is posted.
     */
    fun pauseStory() {
        if (viewState != StoryViewState.Viewing &&
            viewState != StoryViewState.Answering &&
            viewState != StoryViewState.Failed
        ) return
        viewState = StoryViewState.ViewingPaused
        pauseEvent.postUnitEvent()
        playingState.postEvent(false)
    }

    /**
     * Own stories show the current story's view count (0 if no story is found) and hide the answer
     * button and users list; others' stories hide the count and show both only when not Answering.
     */
    fun updateUiState() {
        if (isOwnStory()) {
            val views = getCurrentStory()?.viewsCount ?: 0L
            showOwnViews.postEvent(true)
            viewsCountText.postEvent(resourceProvider.getFormattedString(R.string.view_count, views))
            showAnswerButton.postEvent(false)
            showListUsers.postEvent(false)
        } else {
            showOwnViews.postEvent(false)
            viewsCountText.postEvent(resourceProvider.getFormattedString(R.string.view_count, 0L))
            showAnswerButton.postEvent(viewState != StoryViewState.Answering && !isOwnStory())
            showListUsers.postEvent(viewState != StoryViewState.Answering && !isOwnStory())
        }

        loadingState.postEvent(viewState == StoryViewState.PreloadingList || viewState == StoryViewState.Loading)
        failedEvent.postEvent(viewState == StoryViewState.Failed)
        // Delete and report are exclusive: delete only for the user's own selected story, report
        // in every other case, including when no user is selected.
        menuEvent.postEvent(
            MenuViewer(
                showDelete = selectedUserId != null && getSelectedUser()?.storyUserId == currentUser.userIdSt3,
                showReport = !(selectedUserId != null && getSelectedUser()?.storyUserId == currentUser.userIdSt3),
            )
        )
    }


    /**
     * Refused while Loading, PreloadingList or Failed, so a Failed story can be paused but this
     * call cannot resume it.
     */
    fun resumeStory() {
        if (
            viewState == StoryViewState.Loading ||
            viewState == StoryViewState.PreloadingList ||
            viewState == StoryViewState.Failed
        ) return
        viewState = StoryViewState.Viewing
        resumeEvent.postUnitEvent()
        playingState.postEvent(true)
    }

    /**
     * Throws unless a user is selected and storyIndex lies inside its sorted stories. It records
     * the story id, sets Loading and posts the story to the image or video event along with
     * toolbar and visibility data.
     */
    fun showUserStory() {
        pauseStory()
        val user = getSelectedUser()!!
        val story = user.sortedStories[storyIndex]
        currentStoryId = story.storyId
        storyTypeEvent.postEvent(story.storyType)
        viewState = StoryViewState.Loading
        if (story.storyType == StoryType.IMAGE) {
            imageStoryEvent.postEvent(story)
        } else {
            videoStoryEvent.postEvent(story)
        }

        val username = if (isOwnStory()) {
            resourceProvider.getString(R.string.you)
        } else {
            getSelectedUser()!!.storyUsername
        }
        toolbarInfo.postEvent(
            ToolbarStoryInfo(
                username = username,
                avatarUrl = getSelectedUser()!!.storyUserImageUrl,
                userId = getSelectedUser()!!.storyUserId,
                time = SupertextTime(story.createdAt.millis)
            )
        )
        storyVisibility.postEvent(StoryVisibilityData(isOwnStory(), story.privacy))

        // Only an unseen story of another user is marked viewed, in a coroutine, so showing does
        // not wait for the request.
        if (getCurrentStory()?.isStorySeen == false && getSelectedUser()?.storyUserId != currentUser.userIdSt3) {
            viewModelScope.launch {
                markStoryViewed()
            }
        }

        // Runs last so the overlays reflect the Loading state set above.
        updateUiState()
    }

    /**
     * Acts only from Ready, so calls after playback has started do nothing.
     */
    fun startViewing() {
        if (viewState !== StoryViewState.Ready) return
        if (viewState !== StoryViewState.PreloadingList && viewState !== StoryViewState.Loading) {
            viewState = StoryViewState.Viewing
            storyIndexEvent.postEvent(storyIndex)
            playingState.postEvent(true)
        }
    }

    /**
     * Tapping the already selected user is ignored, which keeps its stories from restarting.
     */
    override fun onStoryClicked(user: StoryUserData) {
        if (user.storyUserId == getSelectedUser()?.storyUserId) {
            return
        }
        selectUser(user)
    }

    override fun onAddStoryClicked() {
        viewModelScope.launch {
            storyAddClicked()
        }
    }

    /**
     * Among the metadata areas that contain the tap, the one with the highest zIndex wins; with no
     * metadata or no hit, the fallback action runs. Example: areas with zIndex 1 and 3 both
     * contain the tap, so the link of the zIndex 3 area is posted.
     */
    fun onTapAt(x: Float, y: Float, defaultAndroidBehaviour: () -> Unit) {
        val story = getCurrentStory()!!
        if (story.metadata.isEmpty()) {
            defaultAndroidBehaviour()
        } else {
            val filterData = story.metadata.filter { metadata ->
                val polygon = metadata.percentPosition.toPolygon()
                polygon.contains(Point(x.toDouble(), y.toDouble()))
            }.maxByOrNull { it.zIndex }

            if (filterData == null) {
                defaultAndroidBehaviour()
            } else {
                linkEvent.postEvent((filterData.widget as TextLayer.WidgetType.Link).link)
            }
        }
    }


    /**
     * Null when no user is selected or the stored id is not among that user's stories.
     */
    fun getCurrentStory(): Story? {
        return getSelectedUser()?.sortedStories?.find { it.storyId == currentStoryId }
    }

    fun getSelectedUser(): StoryUserData? {
        return storyUsers.find { it.storyUserId == selectedUserId }
    }

    fun isOwnStory(): Boolean {
        return getSelectedUser()?.storyUserId == currentUser.userIdSt3
    }

    /**
     * Selects the user after the selected one and reports whether one existed. With no selected
     * user indexOfFirst gives -1, so index 0 is selected; with three users and the last selected,
     * index 3 is absent and false is returned.
     */
    fun nextUser(): Boolean {
        return storyUsers.indexOfFirst { it.storyUserId == getSelectedUser()?.storyUserId }.let { idx ->
            storyUsers.getOrNull(idx + 1)?.also { selectUser(it) } != null
        }
    }

    /**
     * Mirror of nextUser: from index 0 it checks -1 and returns false without changing the
     * selection, and with no selected user it checks -2 and also returns false.
     */
    fun previousUser(): Boolean {
        return storyUsers.indexOfFirst { it.storyUserId == getSelectedUser()?.storyUserId }.let { idx ->
            storyUsers.getOrNull(idx - 1)?.also { selectUser(it) } != null
        }
    }

    /**
     * Resets to the user's first story and restarts progress. A user with no stories is skipped
     * through nextUser, which calls back into this method, and the viewer closes when none is
     * left; otherwise the users list, story count and sorted stories are posted and the state
     * becomes PreloadingList.
     */
    fun selectUser(user: StoryUserData) {
        pauseStory()
        storyIndex = 0
        selectedUserId = user.storyUserId
        viewState = StoryViewState.Loading
        restartProgressEvent.postUnitEvent()

        val stories = user.userStories
        if (stories.isEmpty()) {
            if(!nextUser()) {
                closeEvent.postUnitEvent()
            }
        } else {
            if (updateUserFeed) {
                userFeedEvent.postEvent(storyUsers.createListItems(currentUser, true, user.storyUserId) to currentUser)
            }
            storyCount.postEvent(stories.size)
            val sortedStories = user.sortedStories
            viewState = StoryViewState.PreloadingList
            storiesEvent.postEvent(sortedStories)
            updateUiState()
        }
    }

    /**
     * Shows the active stories starting with [userId]'s; the returned LiveData must be observed
     * for the feed to be collected.
     */
    fun initUserFeed(userId: String): LiveData<List<StoryUserData>> =
        UserFeedFlow(storiesRepository.getActiveStoriesFlow(), this, userId).asLiveData(viewModelScope.coroutineContext)

    /**
     * Shows the one story. Archived stories are already stored by the archive; others are synced
     * first.
     */
    fun initStory(storyId: String, isArchived: Boolean): LiveData<StoryUserData> {
        // Cleared before any user is selected so selectUser posts no users list for a single
        // story.
        updateUserFeed = false
        if (!isArchived) {
            viewModelScope.launch { loadStory(storyId) }
        }
        return SelectedStoryFlow(storiesRepository.getStoryFlow(storyId), this).asLiveData(viewModelScope.coroutineContext)
    }

    fun onDeleteStoryClick() {
        viewModelScope.launch { deleteCurrentStory() }
    }

    fun onReportStoryClick() {
        viewModelScope.launch { reportCurrentStory() }
    }

    fun onClosePressed() {
        closeEvent.postUnitEvent()
    }

    /** A tap on the right part of an image opens a link under it, else moves to the next story. */
    fun onRightClickImage(x: Float, y: Float) {
        onTapAt(x, y, StoryRightClickAction(this))
    }

    /** A tap on the left part of an image opens a link under it, else moves to the previous story. */
    fun onLeftClickImage(x: Float, y: Float) {
        onTapAt(x, y, StoryLeftClickAction(this))
    }

    /** The story's viewers in the chosen order, again on every change of either. */
    fun getStoryViews(storyId: String): Flow<StoryViewsData> =
        storiesRepository.dao.observeStoryReactions(storyId).combine(viewsSort) { dbJoin, sort ->
            StoryViewsBuilder()(dbJoin, sort)
        }

    fun setViewsSort(sort: ViewsListSort) {
        viewsSortState.value = sort
    }

    /** Refreshes the story's stats from the server for the views dialog. */
    fun onStoryViewsBottomDialogShown(storyId: String) {
        viewModelScope.launch { loadStoryViews(storyId) }
    }

    suspend fun loadStory(storyId: String) {
        // A failed sync shows an error and closes the viewer; success posts nothing here.
        if (storiesRepository.syncStory(storyId) is ResultApi.Failure) {
            messageEvent.postEvent(resourceProvider.getString(R.string.error_story_load_failed))
            closeEvent.postUnitEvent()
        }
    }

    suspend fun refreshStoriesFeed() {
        storiesRepository.updateStoriesFeed()
    }

    suspend fun storyAddClicked() {
        // The add screen is requested only when the repository allows creation; otherwise the
        // limit message is shown.
        if (storiesRepository.isAllowedToCreateStories()) {
            addStoryEvent.postUnitEvent()
        } else {
            messageEvent.postEvent(
                resourceProvider.getFormattedString(
                    R.string.error_story_limit,
                    30
                )
            )
        }
    }

    suspend fun reactToStory(reactionText: String) {
        // The overlays are refreshed before the request; a missing current story makes this throw.
        updateUiState()
        val story = getCurrentStory()!!
        val result = storiesRepository.addReaction(
            story.storyId,
            reactionText,
        )
        if (result is ResultApi.Success) {
            messageEvent.postEvent(resourceProvider.getString(R.string.reaction_sent))
        } else {
            messageEvent.postEvent(resourceProvider.getString(R.string.reaction_no_sent))
        }
    }

    suspend fun removeReaction(reactionString: String) {
        updateUiState()
        val story = getCurrentStory()!!
        val result = storiesRepository.deleteReaction(
            story.storyId,
            reactionString
        )
        if (result is ResultApi.Success) {
            messageEvent.postEvent(resourceProvider.getString(R.string.deleted_reaction))
            // On success the overlays are pushed again after the message.
            updateUiState()
        } else {
            messageEvent.postEvent(resourceProvider.getString(R.string.error_could_not_delete_reaction))
        }
    }

    suspend fun reportCurrentStory() {
        val story = getCurrentStory()!!
        // Throws without a current story; the result only chooses which message is shown.
        val result = storiesRepository.reportStory(story.storyId)
        if (result is ResultApi.Success) {
            messageEvent.postEvent(resourceProvider.getString(R.string.snack_bar_resport_story_success))
        } else {
            messageEvent.postEvent(resourceProvider.getString(R.string.snack_bar_resport_story_failed))
        }
    }

    suspend fun deleteCurrentStory() {
        val story = getCurrentStory()!!
        val result = storiesRepository.deleteStory(story.storyId)
        if (result is ResultApi.Success) {
            messageEvent.postEvent(resourceProvider.getString(R.string.error_story_load_failed))
            // On success the viewer closes after the message.
            closeEvent.postUnitEvent()
        } else {
            messageEvent.postEvent(resourceProvider.getString(R.string.snack_bar_delete_story_failed))
        }
    }

    suspend fun loadStoryViews(storyId: String) {
        // The loading flag is on only while the stats refresh runs.
        viewsDialogLoading.postEvent(true)
        storiesRepository.updateStoryStats(storyId)
        viewsDialogLoading.postEvent(false)
    }

    data class ToolbarStoryInfo(
        val username: String,
        val avatarUrl: String?,
        val userId: String,
        val time: SupertextTime,
    )

    suspend fun sendComment(message: String) {
        /**
         * Unlike the other actions, a missing current story returns quietly instead of throwing.
         */
        val story = getCurrentStory() ?: return
        val result = storiesRepository.sendStoryMessage(story.storyId, message)
        if (result is ResultApi.Success) {
            messageEvent.postEvent(resourceProvider.getString(R.string.comment_sent))
        } else {
            messageEvent.postEvent(resourceProvider.getString(R.string.comment_could_not_be_sent))
        }
    }

    suspend fun markStoryViewed() {
        // Reads the current story when the coroutine runs, not when showUserStory launched it.
        val story = getCurrentStory()!!
        storiesRepository.markAsViewed(story.storyId)
    }

    data class AddCommentDialogData(
        val showReaction: Boolean,
        val userName: String,
        val sentEmojis: List<String>,
    )
}

/**
 * Converts a corner to the Point type that Polygon uses.
 */
fun ObjectLayer.CornerPoint.toPoint() = Point(x.toDouble(), y.toDouble())

/**
 * Corners are added in order around the rectangle (left-bottom, left-top, right-top, right-bottom)
 * so the edges do not cross; onTapAt tests taps against this polygon.
 */
fun ObjectLayer.PercentPosition.toPolygon() = Polygon
    .Builder()
    .addPoint(leftBottomPercent.toPoint())
    .addPoint(leftTopPercent.toPoint())
    .addPoint(rightTopPercent.toPoint())
    .addPoint(rightBottomPercent.toPoint())
    .build()
