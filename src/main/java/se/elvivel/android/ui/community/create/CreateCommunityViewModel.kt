/*
 * Runs the create-community screen. The view feeds in field-validity flows, clicks and picked
 * images, and gets answers back through LiveData values and one-shot events. Uploaded images leave
 * their server ids in avatarImageId and coverImageId, which onCreateButtonClick later sends as
 * logo and cover ids. A successful create stores the returned CommunityEntity in createdCommunity,
 * which requestShare reads, so sharing needs a prior successful creation. User interests are
 * streamed from the local database as unselected chips.
 */
package se.elvivel.android.ui.community.create

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import java.io.File
import java.net.HttpURLConnection
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.R
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.domain.api.ImageUploadResponseApi
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.FirebaseDynamicLinkHandler
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.common.interests.ChipsListAdapter
import se.elvivel.android.ui.common.pickavatar.SourcePick
import se.elvivel.librarynetwork.api.ResultApi

class CreateCommunityViewModel(
    val communityRepository: CommunityRepository,
    val repository: Repository,
    val statsModule: StatsModule,
    val dynamicLinkHandler: FirebaseDynamicLinkHandler
) : ViewModel() {
    val messageEvents: MutableEventLiveData<Int> = MutableEventLiveData()
    /**
     * True only while a createCommunity call is pending. loading is also raised during image
     * uploads, so the two can differ.
     */
    var isCreating = false
    /**
     * Id returned by the last successful avatar upload. It stays null until one succeeds and is
     * then sent as an empty string.
     */
    var avatarImageId: String? = null
    var coverImageId: String? = null
    val hasInterests = MutableLiveData<Boolean>()
    val createButtonEnabled = MutableLiveData<Boolean>()
    /**
     * Keeps the current validity collector so that a new listenFields call can cancel it before
     * starting another.
     */
    private var fieldsJob: Job? = null
    val avatarImage = MutableLiveData<String>()
    val coverImage = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()
    val communityCreated = MutableEventUnitLiveData()
    val shareLink = MutableLiveData<String>()
    val shareLinkFailed = MutableEventUnitLiveData()
    val createdCommunityIdEvent = MutableEventLiveData<String>()
    val closeEvent = MutableEventLiveData<Unit>()
    /**
     * Assigned only in the Success branch of onCreateButtonClick; requestShare dereferences it.
     */
    var createdCommunity: CommunityEntity? = null
    val interestChips: LiveData<List<ChipsListAdapter.SelectableChip>>


    init {
        // Each database emission rebuilds every chip as unselected, so any selection made in the
        // view is not kept here.
        interestChips = repository.database.userInterestsDao().observeUserInterests()
            .map { p ->
                // Side effect: tracks whether any interests exist at all
                hasInterests.value = p.isNotEmpty()
                p.map {
                    ChipsListAdapter.SelectableChip(
                        false,
                        it.interestId,
                        it.interestName
                    )
                }
            }.asLiveData()
    }

    fun requestShare() {
        val id = createdCommunity?.id!!
        // The id is posted before the link is requested, so the view gets it even when building
        // the link fails.
        createdCommunityIdEvent.postEvent(id)
        viewModelScope.launch {
            val urlOrNull = dynamicLinkHandler.getDynamicFirebaseLinkCommunity(createdCommunity!!)
            // A null URL is treated as failure: a generic message and shareLinkFailed are both
            // posted, and shareLink keeps its old value.
            if (urlOrNull == null) {
                messageEvents.postEvent(R.string.error_something_went_wrong)
                shareLinkFailed.postUnitEvent()
            } else {
                // The URL is reported before it is exposed through shareLink.
                dynamicLinkHandler.reportInviteUrlCreated(createdCommunity!!.id, urlOrNull)
                shareLink.value = urlOrNull
            }
        }
    }

    internal fun listenFields(
        nameFlow: Flow<Boolean>,
        descriptionFlow: Flow<Boolean>,
    ) {
        fieldsJob?.cancel()
        fieldsJob = viewModelScope.launch {
            // combine waits for one value from each flow, then re-emits on any later change. For
            // example, name true and description false gives false, so the button is disabled.
            combine(
                nameFlow, descriptionFlow,
                { nameValid, descriptionValid ->
                    nameValid && descriptionValid
                }
            )
                .collect {
                    createButtonEnabled.value = it
                }
        }
    }

    internal fun onCreateButtonClick(
        name: String,
        description: String,
        checkedInterestSet: Set<ChipsListAdapter.SelectableChip>
    ) {
        viewModelScope.launch {
            isCreating = true
            loading.value = true
            // Only chip ids are sent. Because the input is a Set, the same chip cannot appear
            // twice.
            val interestIds = checkedInterestSet.map { it.id }.toList()
            // Images that were never uploaded are sent as empty strings through orEmpty, not as
            // null.
            when (val result = communityRepository.createCommunity(
                name = name,
                description = description,
                interests = interestIds,
                logoStId = avatarImageId.orEmpty(),
                coverStId = coverImageId.orEmpty()
            )) {
                is ResultApi.Success<*> -> {
                    createdCommunity = result.data as CommunityEntity
                    statsModule.logEvent("community_created", null)
                    communityCreated.postUnitEvent()
                }
                is ResultApi.Failure -> {
                    // A 400 response is shown as an interests error and a 409 as a conflict
                    // message. Any other code gets the generic error. A result that is neither
                    // Success nor Failure falls to the outer else.
                    when (result.apiRequestException.statusCode) {
                        HttpURLConnection.HTTP_BAD_REQUEST -> messageEvents.postEvent(R.string.error_bad_interests)

                        HttpURLConnection.HTTP_CONFLICT -> messageEvents.postEvent(R.string.error_conflict_create_community)

                        else -> messageEvents.postEvent(R.string.error_default_generic_error)
                    }
                }
                else -> messageEvents.postEvent(R.string.error_something_went_wrong)
            }
            // Reached after every branch of the when, so the flags are cleared on both success and
            // error.
            isCreating = false
            loading.value = false
        }
    }

    internal fun onEnterCommunityDataOpened() {
        viewModelScope.launch {
            repository.updateUserPreferences()
        }
    }

    internal fun onImageSelected(imageFile: File, type: SourcePick) {
        viewModelScope.launch {
            loading.value = true
            when (val result = communityRepository.uploadImage(imageFile)) {
                is ResultApi.Success<*> -> {
                    // The cover preview uses the full-size URL and the avatar uses the thumbnail
                    // URL. Only the ids are kept for createCommunity.
                    val uploaded = (result.data as ImageUploadResponseApi).image
                    when (type) {
                        SourcePick.COMMUNITY_COVER -> {
                            coverImageId = uploaded.id
                            coverImage.value = uploaded.fullImageUrl
                        }
                        SourcePick.COMMUNITY_AVATAR -> {
                            avatarImageId = uploaded.id
                            avatarImage.value = uploaded.thumbImageUrl
                        }
                        else -> throw RuntimeException("Not accepted type")
                    }
                }
                else -> messageEvents.postEvent(R.string.error_something_went_wrong)
            }
            // Cleared whether the upload succeeded or failed.
            loading.value = false
        }
    }

}
