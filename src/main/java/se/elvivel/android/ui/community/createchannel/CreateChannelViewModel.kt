/*
 * Holds the state of the create-channel form. listenFields merges two validation flows into the
 * create-button state. onImageSelected uploads a picked avatar and keeps its id and thumbnail URL,
 * and onCreateButtonClick sends that id with the form data to create the channel. Results and
 * errors reach the UI as LiveData values and one-shot events, and loading is true while each
 * request runs. communityId must be assigned before onCreateButtonClick, or the lateinit read
 * throws.
 */
package se.elvivel.android.ui.community.createchannel

import se.elvivel.android.db.entity.ChannelEntity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.net.HttpURLConnection
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.domain.api.ImageUploadResponseApi
import se.elvivel.android.repository.ChannelsRepository
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.common.pickavatar.SourcePick
import se.elvivel.librarynetwork.api.ResultApi

class CreateChannelViewModel(
    communityRepository: CommunityRepository,
    private val channelsRepository: ChannelsRepository,
    private val statsModule: StatsModule
) : ViewModel() {

    lateinit var communityId: String
    /**
     * Stays null until an avatar upload succeeds, so a channel created without a picked image
     * sends null as its avatar.
     */
    private var avatarId: String? = null
    private var fieldsJob: Job? = null
    val errorEvent = MutableEventLiveData<Int>()
    val createButtonEnabled = MutableLiveData<Boolean>()
    val avatarUrl = MutableLiveData<String?>()
    private val communityRepository = communityRepository
    val loading = MutableLiveData<Boolean>()
    val dismissEvent = MutableEventUnitLiveData()
    val channelCreated = MutableEventLiveData<ChannelEntity>()

    fun listenFields(communityNameValidation: Flow<Boolean>, channelNameValidation: Flow<Boolean>) {
        // Cancelling the earlier job first means repeated listenFields calls leave a single
        // collector writing createButtonEnabled.
        fieldsJob?.cancel()
        fieldsJob = viewModelScope.launch {
            // combine emits only once both flows have produced a value, then on each new value
            // from either; for example, true and false yields false and disables the button.
            communityNameValidation.combine(channelNameValidation) { t1, t2 -> t1 && t2 }
                .collect { allTrue ->
                    createButtonEnabled.value = allTrue
                }
        }
    }

    fun onCreateButtonClick(name: String, description: String, publicOrPrivate: Boolean) {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so setting value directly, here and
            // after the suspend call, is allowed.
            loading.value = true

            val result = channelsRepository.createChannel(communityId, name, description, publicOrPrivate, avatarId)
            if (result is ResultApi.Success<*>) {
                statsModule.logEvent("channel_created", null)

                channelCreated.postEvent(result.data as ChannelEntity)
            } else if (result is ResultApi.Failure) {
                // Maps the HTTP status to a message: 400 gives the already-exists text, 409 the
                // no-permission text, and any other code the generic create error.
                when (result.apiRequestException.statusCode) {
                    HttpURLConnection.HTTP_BAD_REQUEST -> R.string.create_channel_already_exists_community_exception
                    HttpURLConnection.HTTP_CONFLICT -> R.string.app_community_no_permission
                    else -> R.string.create_channel_error
                }.let {
                    errorEvent.postEvent(it)
                }
            } else {
                // Reached only for a result that is neither Success nor Failure.
                errorEvent.postEvent(R.string.generic_error)
            }

            loading.value = false
        }
    }

    fun onImageSelected(resultFile: File, sourcePick: SourcePick) {
        viewModelScope.launch {
            loading.value = true

            val result = communityRepository.uploadImage(resultFile)

            if (result is ResultApi.Success<*>) {
                // Only the community-avatar source is handled; any other SourcePick throws inside
                // the coroutine.
                when (sourcePick) {
                    SourcePick.COMMUNITY_AVATAR -> {
                        // that picks where the image is going, to find the field to set a value to
                        val image = (result.data as ImageUploadResponseApi).image
                        avatarId = image.id

                        avatarUrl.value = image.thumbImageUrl
                    }
                    else -> throw RuntimeException("Not accepted type")
                }
            } else {
                errorEvent.postEvent(R.string.generic_error)
            }

            loading.value = false
        }
    }

}
