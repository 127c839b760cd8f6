/*
 * Holds the dependencies and one-shot events for SupertextEasyJoinLinkOpenerActivity. That
 * activity runs the join in this view model's viewModelScope, so the coroutine is cancelled when
 * the view model is cleared.
 */
package se.elvivel.android.ui.chatview

import androidx.lifecycle.ViewModel
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.QRRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.StatsModule
import se.elvivel.librarycurrentuser.CurrentUser

class SupertextEasyJoinLinkViewModel(
    internal val statsModule: StatsModule,
    internal val currentUser: CurrentUser,
    internal val qrRepository: QRRepository,
    internal val repository: Repository,
    internal val exceptionReporter: ExceptionReporter,
) :
    ViewModel() {

    /**
     * Carries no payload; the observer starts the launcher and finishes the activity.
     */
    internal val finishEvent = MutableEventUnitLiveData()
    /**
     * Payload is a string resource id for a toast.
     */
    internal val toastEvent = MutableEventLiveData<Int>()
    internal val openChatEvent = MutableEventLiveData<ChatID>()

}
