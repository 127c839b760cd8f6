/*
 * Holds the PNG list screen's state as LiveData and fills it from PNGRepository. loadPNGList sets
 * loading and loadFailed around one getPngList call and publishes the list on success. joinPNG
 * runs one join request and publishes either the joined ChatID or a string resource id in
 * errorMessage. Both functions assign LiveData.value, which must happen on the main thread, as
 * viewModelScope launches by default.
 */
package se.elvivel.android.ui.png

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import se.elvivel.android.R
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.domain.api.PngJoinApi
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.PNGRepository
import se.elvivel.android.repository.PngChatItem
import se.elvivel.android.repository.StatsModule
import se.elvivel.librarynetwork.api.ResultApi

class PngListViewModel(
    val repository: PNGRepository,
    gate: FeatureGate,
    val stats: StatsModule,
    val exceptionReporter: ExceptionReporter
) : ViewModel() {

    val pngList = MutableLiveData<List<PngChatItem>>()
    val joinedChat = MutableLiveData<ChatID>()
    val selectedPng = MutableLiveData<PngChatItem?>()
    val errorMessage = MutableLiveData<Int>()
    val loading = MutableLiveData<Boolean>()
    val joining = MutableLiveData<Boolean>()
    val loadFailed = MutableLiveData<Boolean>()

    suspend fun joinPNG(pngChatItem: PngChatItem) {
        val result = repository.joinPNG(pngChatItem)
        // joining is cleared before the result is inspected, so every outcome, including the empty
        // else branch, ends the joining state that the caller set to true.
        joining.value = false
        when (result) {
            is ResultApi.Success<*> -> {
                // Success data is cast to PngJoinApi, and its conversation id becomes the
                // published ChatID.
                joinedChat.value = ChatID((result.data as PngJoinApi).conversation.id)
            }
            is ResultApi.Failure -> {
                val e = result.apiRequestException
                exceptionReporter.reportThrowable(RuntimeException("JoinPNGFail (${e.errorCode}) ${e.errorMessage}"))
                // Every failure is reported, but only errorCode 400 shows the anti-bully message
                // and logs an event. Other codes show nothing to the user.
                if (e.errorCode == 400) {
                    errorMessage.value = R.string.error_join_bully
                    stats.logEvent("png_antibully", null)
                }
            }
            is ResultApi.NetworkError -> {
                // Network errors show a message but are not sent to exceptionReporter.
                errorMessage.value = R.string.error_join_network_problem
            }
            else -> {}
        }
    }

    suspend fun loadPNGList() {
        // Clearing loadFailed first lets a retry hide an earlier failure while loading.
        loadFailed.value = false
        loading.value = true
        when (val result = repository.getPngList()) {
            is ResultApi.Success -> {
                loading.value = false
                pngList.value = result.data
                stats.logEvent("open_png_list", null)
            }
            else -> {
                loading.value = false
                // Only Failure results are reported. Any other non-success result still sets
                // loadFailed.
                if (result is ResultApi.Failure) {
                    val e = result.apiRequestException
                    exceptionReporter.reportThrowable(RuntimeException("GetPNGListFail (${e.errorCode}) ${e.errorMessage}"))
                }
                loadFailed.value = true
            }
        }
    }

}
