package se.elvivel.android.imagesviewer

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.Flow
import se.mitarix.utils.livedata.Event
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.domain.SupertextTime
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
    val fileName = MutableLiveData<SupertextTime?>()
    val statusText = MutableLiveData<String?>()
    val messageText = MutableLiveData<String?>()
    val hasText = MutableLiveData<Boolean?>()
    val bottomDialogItems = MutableLiveData<Event<BottomDialogListOptions>>()
    val errorEvent = MutableLiveData<Event<Unit>>()
    val menuActionEvent = MutableLiveData<Event<MenuAction>>()
    val reactionsState = MutableLiveData<ShowReactions>()
    /**
     * Assigned by ListenMessagesFlow for each non-null item. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var message: Message

    /**
     * Passes each update of the shown message through ListenMessagesFlow, which fills the title,
     * texts, reactions and menu above; canModify allows the doodle item.
     */
    fun listenMessages(
        source: Flow<Repository.MessageChatCommunityData?>,
        canModify: Boolean,
        channelData: Message.ChannelData?
    ) = ListenMessagesFlow(source, this, canModify, channelData)

    data class MenuAction(val message: Message, val bottomDialogItem: BottomDialogItem)

    /**
     * enableClick is false when the chat is isType7, isType6 or isType9. That matches the
     * allowBlockUser rule in ListenMessagesFlow.
     */
    data class ShowReactions(val message: Message, val enableClick: Boolean)
}
