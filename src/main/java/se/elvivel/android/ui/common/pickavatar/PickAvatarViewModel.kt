/*
 * Drives the step after an image is picked and cropped. pickAvatarOptions must be set first,
 * because both methods read it. updateCroppedImage posts the options and uri for cropping;
 * onCropFinished then branches on the options' sourcePick. User and group avatars are uploaded as
 * multipart JPEG and reported through avatarResult or errorMessage, with isLoading set around the
 * request. Community cover, community avatar and channel avatar files go back through
 * communityImageResult without any upload.
 */
package se.elvivel.android.ui.common.pickavatar

import android.net.Uri

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import java.io.File

import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.domain.Image
import se.elvivel.android.domain.api.toDomainImage
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.common.pickavatar.PickImageFragment.PickAvatarOptions
import se.elvivel.librarynetwork.api.ResultApi

class PickAvatarViewModel(
    private val repository: Repository,
    val resourceProvider: ResourceProvider,
    private val statsModule: StatsModule,
    val exceptionReporter: ExceptionReporter,
) : ViewModel() {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so it must
     * be set before updateCroppedImage or onCropFinished runs.
     */
    lateinit var pickAvatarOptions: PickAvatarOptions

    data class CropImageData(
        val pickAvatarOptions: PickAvatarOptions,
        val imageUri: Uri
    )

    /**
     * Set only around an avatar upload; community picks never change it.
     */
    val isLoading = MutableLiveData<Boolean>()
    val avatarResult = MutableEventLiveData<ResultImage>()
    val communityImageResult = MutableEventLiveData<ResultCommunityImage>()
    val errorMessage = MutableEventLiveData<String>()
    val avatarUpdatedEvent = MutableEventLiveData<CropImageData>()

    data class ResultImage(
        val resultFile: File,
        val image: Image,
        val newAvatarId: Long,
    )

    data class ResultCommunityImage(
        val resultFile: File,
        val sourcePick: SourcePick
    )

    /**
     * A picked or shot image goes to cropping with the current options; a missing uri is dropped.
     */
    fun updateCroppedImage(imageUri: Uri?) {
        imageUri?.let { avatarUpdatedEvent.postEvent(CropImageData(pickAvatarOptions, it)) }
    }

    fun onCropFinished(file: File) {
        // viewModelScope runs on the main dispatcher and is cancelled when the ViewModel is
        // cleared, which is why isLoading is set directly through value.
        viewModelScope.launch {
            when (pickAvatarOptions.sourcePick) {
                SourcePick.USER_AVATAR, SourcePick.GROUP_AVATAR -> {
                    isLoading.value = true
                    val imageFile = File(file.absolutePath)
                    // The form field is named "image", the filename comes from the cropped file
                    // and the part is sent as image/jpeg.
                    val imagePart = MultipartBody.Part.createFormData(
                        "image",
                        imageFile.name,
                        imageFile.asRequestBody("image/jpeg".toMediaType())
                    )

                    when (
                        val result = repository.serviceApi.uploadImage(imagePart)
                    ) {
                        is ResultApi.Success -> {
                            // Only user avatar uploads are logged to stats; group avatars post the
                            // same result without the event.
                            if (pickAvatarOptions.sourcePick == SourcePick.USER_AVATAR) {
                                statsModule.logEvent("set_user_avatar", null)
                            }
                            val avatar = result.data.toDomainImage()!!
                            // The server-assigned id travels with the domain image and the local
                            // file, so the listener can update its UI and the stored id together.
                            val newAvatarId = result.data.id

                            avatarResult.postEvent(
                                ResultImage(
                                    resultFile = file,
                                    image = avatar,
                                    newAvatarId = newAvatarId,
                                )
                            )
                        }

                        is ResultApi.Failure,
                        is ResultApi.SuccessEmpty,
                        is ResultApi.NetworkError -> errorMessage.postEvent(resourceProvider.getString(R.string.error_loading_data))
                    }

                    // This runs after the whole result when, so loading stops on success and on
                    // error alike.
                    isLoading.value = false
                }
                SourcePick.COMMUNITY_COVER,
                SourcePick.COMMUNITY_AVATAR,
                SourcePick.CHANNEL_AVATAR -> {
                    // Here the caller gets the local file and its source and decides what to do
                    // with them.
                    communityImageResult.postEvent(
                        ResultCommunityImage(
                            resultFile = file,
                            sourcePick = pickAvatarOptions.sourcePick
                        )
                    )
                }
            }
        }
    }
}
