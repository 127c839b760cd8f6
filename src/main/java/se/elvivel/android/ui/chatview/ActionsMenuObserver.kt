/*
 * Hands each emitted actions-menu data object to the activity's action-mode controller, read
 * through its value property.
 */
package se.elvivel.android.ui.chatview

internal class ActionsMenuObserver(private val activity: ChatViewActivity) : (ActionMenuChatFactory.ActionsMenuData) -> Unit {
    
    override fun invoke(data: ActionMenuChatFactory.ActionsMenuData) {
        activity.actionModeChatController.value.setActionsMenuData(data)
    }
    
}
