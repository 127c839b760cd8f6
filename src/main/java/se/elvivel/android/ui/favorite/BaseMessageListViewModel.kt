/*
 * Holds the shared state of message-list screens as LiveData fields and one-shot events. It turns
 * a selection of chat and message pairs into action-mode state, a trimmed actions menu and a
 * selection count. The base hides doodle and reply, then subclasses adjust the menu through
 * configureActionsMenu before the menu event is sent. A caller sets pendingNotify, and
 * sendPendingNotice consumes it by emitting resetEvent.
 */
package se.elvivel.android.ui.favorite

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import se.mitarix.utils.AppSP
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.domain.message.Message
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.chatview.ActionMenuChatFactory
import se.elvivel.android.ui.chatview.ActionMenuChatFactory.ActionsMenuData

open class BaseMessageListViewModel(
    val appSp: AppSP,
    val featureGate: FeatureGate,
    val repository: Repository,
    val actionMenuChatFactory: ActionMenuChatFactory
) : ViewModel() {

    val showInstructionsEvent = MutableEventLiveData<InstructionsData>()
    val collapseSearchState = MutableLiveData<Unit>()
    val actionsMenuEvent = MutableEventLiveData<ActionsMenuData>()
    val actionModeActive = MutableLiveData<Boolean>()
    val clearSelectionEvent = MutableEventLiveData<Unit>()
    val selectionCountState = MutableLiveData<String>()
    val dismissEvent = MutableEventLiveData<Unit>()
    val emptyState = MutableLiveData<Boolean>()
    val resetEvent = MutableEventLiveData<Unit>()
    val instructionEvent = MutableEventLiveData<Message>()

    var pendingNotify = false

    open fun configureActionsMenu(data: ActionsMenuData) {}

    /**
     * The flag is cleared before resetEvent is posted, so repeated calls (such as one per emitted
     * list) send a single reset until the flag is set again.
     */
    fun sendPendingNotice() {
        if (pendingNotify) {
            pendingNotify = false
            resetEvent.value = Event(Unit)
        }
    }

    fun finishLoading() {
        dismissEvent.value = Event(Unit)
        clearSelectionEvent.value = Event(Unit)
        actionModeActive.value = false
    }

    /**
     * With a non-empty selection and forceUpdate false, action mode turns on, a single message may
     * raise instructionEvent, and clearSelectionEvent fires. With forceUpdate true, only the menu
     * and count are refreshed. An empty selection turns action mode off only when forceUpdate is
     * true.
     */
    fun onSelectionChanged(data: ArrayList<Repository.MessageChatCommunityData>, forceUpdate: Boolean) {
        if (data.isNotEmpty()) {
            if (!forceUpdate) {
                actionModeActive.value = true
                if (data.size == 1) {
                    val (chat, message) = data[0]
                    // The instruction is offered only for one message in a chat that is neither
                    // isOneSignal nor isAiBusiness. It also needs a sent message, an admin chat
                    // and a logged-in user.
                    if (featureGate.isMessageReactionsEnabled() && !chat.isOneSignal && !chat.isAiBusiness) {
                        if (message.isSent && chat.isAdmin && repository.userManager.hasCurrentUser()) {
                            instructionEvent.postEvent(message)
                        }
                    }
                }
                clearSelectionEvent.value = Event(Unit)
            }
            val actionsMenuData = actionMenuChatFactory.createActionsMenu(data)
            actionsMenuData.showDoodle = false
            actionsMenuData.showReply = false
            configureActionsMenu(actionsMenuData)
            actionsMenuEvent.value = Event(actionsMenuData)
            // The count is published as text, so three selected items give "3".
            selectionCountState.value = data.size.toString()
        } else if (forceUpdate) {
            actionModeActive.value = false
        }
    }

    data class InstructionsData(val resourceId: Int?)

}
