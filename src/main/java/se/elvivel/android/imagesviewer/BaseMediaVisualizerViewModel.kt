package se.elvivel.android.imagesviewer

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import se.mitarix.utils.livedata.Event
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.domain.message.Message
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.bottomdialog.BottomDialogListOptions
import se.elvivel.android.ui.chatview.ActionMenuChatFactory

class BaseMediaVisualizerViewModel(
    val repository: Repository,
    val imageVisualizerBridge: ImageVisualizerBridge,
    val actionMenuChatFactory: ActionMenuChatFactory,
    val featureGate: FeatureGate
) : ViewModel() {
    val chatTitle = MutableLiveData<String?>()
    val fileName = MutableLiveData<String?>()
    val statusText = MutableLiveData<String?>()
    val messageText = MutableLiveData<String?>()
    val hasText = MutableLiveData<Boolean?>()
    val bottomDialogItems = MutableLiveData<Event<BottomDialogListOptions>?>()
    val errorEvent = MutableLiveData<Any?>()
    val loadingState = MutableLiveData<Any?>()
    val reactionsState = MutableLiveData<ShowReactions?>()
    /**
     * Assigned by ListenMessagesFlow for each non-null item. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var message: Message

    data class MenuAction(val message: Message, val bottomDialogItem: BottomDialogItem)

    /**
     * enableCLick is false when the chat is isType7, isType6 or isType9. That matches the
     * allowBlockUser rule in ListenMessagesFlow.
     */
    data class ShowReactions(val message: Message, val enableCLick: Boolean)
}
