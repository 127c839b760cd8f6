/*
 * Handles dialog button presses for the group members and main screens. One listener class covers
 * three cases through two untyped arguments whose types depend on the event: SUCCESS takes an
 * Event<Unit> and a GroupMembersActivity, TITLE takes an Event<String> and a GroupMembersActivity,
 * and CLOSE takes a MainActivity and a ChatHeader. Passing the wrong pair throws
 * ClassCastException when the button is clicked. The pressed buttonId is ignored.
 */
package se.elvivel.android.ui.chatsettings.groupmembers

import android.content.DialogInterface
import se.mitarix.utils.livedata.Event
import se.elvivel.android.domain.chatheader.ChatHeader
import se.elvivel.android.ui.main.MainActivity

class GroupMembersDialogClickListener(
    private val arg1: Any,
    private val arg2: Any,
    private val event: GroupMembersDialogClickEvent
) :
    DialogInterface.OnClickListener {
    enum class GroupMembersDialogClickEvent { SUCCESS, TITLE, CLOSE }

    override fun onClick(dialogInterface: DialogInterface, buttonId: Int) {
        when (event) {
            GroupMembersDialogClickEvent.SUCCESS -> {
                // The generic type is not checked at runtime; only the Event class is. Marking it
                // handled stops the event that opened this dialog from firing again.
                val event = arg1 as Event<Unit>
                event.hasBeenHandled = true

                val activity = arg2 as GroupMembersActivity
                activity.groupMembersViewModel.openOnboardingEvent.value = Event(Unit)
            }
            GroupMembersDialogClickEvent.TITLE -> {
                val event = arg1 as Event<String>
                event.hasBeenHandled = true

                val activity = arg2 as GroupMembersActivity
                val viewModel = activity.groupMembersViewModel
                // This emits the view model's current chat, not the String carried by the handled
                // event.
                viewModel.openGroupQrCodeEvent.value = Event(viewModel.chat)
            }
            GroupMembersDialogClickEvent.CLOSE -> {
                val activity = arg1 as MainActivity
                val chatHeader = arg2 as ChatHeader
                MainActivity.openChat(activity, chatHeader.chatId)
            }
        }

    }
}
