/*
 * Drives the contextual action bar for selected chat messages. onCreateActionMode inflates the
 * menu and caches one MenuItem per action, setActionsMenuData then stores the selection and sets
 * each item's visibility, and onActionItemClicked routes a tapped item to the matching
 * ActionMenuClickListener method. That order is required: the cached items and the menu data are
 * lateinit, so touching them before they are set throws. After dispatch most items call onFinish,
 * which onDestroyActionMode also calls.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter

import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import android.view.Menu
import se.elvivel.android.R
import se.elvivel.android.domain.attachments.AttachmentType
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.chatview.ActionMenuChatFactory
import se.elvivel.android.util.extensions.isNotNullOrBlank

/**
 * menuResId must name a menu that defines every id looked up in onCreateActionMode; findItem gives
 * null for a missing id, and storing that into a non-null field throws.
 */
class ActionModeChatController(private val actionMenuClickListener: ActionMenuClickListener,
                               private val menuResId: Int,
                               private val onFinish: () -> Unit) : ActionMode.Callback {

    //region Fields
    private lateinit var actionsMenuChatData: ActionMenuChatFactory.ActionsMenuData
    /**
     * Each of these is reassigned every time onCreateActionMode runs and is compared by itemId in
     * onActionItemClicked.
     */
    private lateinit var deleteMenu: MenuItem
    lateinit var copyMenu: MenuItem
    lateinit var goToReadModeMenu: MenuItem
    lateinit var forwardMenu: MenuItem
    lateinit var shareMenu: MenuItem
    lateinit var deliveryStatusMenu: MenuItem
    lateinit var saveMenu: MenuItem
    lateinit var doodleMenu: MenuItem
    lateinit var directMessage: MenuItem
    lateinit var debugMenu: MenuItem
    lateinit var addToFavorite: MenuItem
    lateinit var removeFromFavorites: MenuItem
    lateinit var reminderAdd: MenuItem
    lateinit var reminderRemove: MenuItem
    lateinit var replyTo: MenuItem
    lateinit var pinMessage: MenuItem
    lateinit var unpinMessage: MenuItem
    lateinit var reportUser: MenuItem
    lateinit var reportMessage: MenuItem
    //endregion


    override fun onDestroyActionMode(actionMode: ActionMode) {
        // The same onFinish also runs after most clicks in onActionItemClicked, so both closing
        // the mode and tapping most actions reach it.
        onFinish()
    }

    override fun onPrepareActionMode(actionMode: ActionMode, menu: Menu): Boolean {
        // False tells ActionMode the menu was not changed here; item visibility is set by
        // setActionsMenuData instead.
        return false
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Inflating must come before the lookups so findItem can see the items. Caching each item
        // lets later calls compare ids and toggle visibility without searching the menu again.
        mode.menuInflater.inflate(menuResId, menu)
        deleteMenu = menu.findItem(R.id.menu_delete)
        copyMenu = menu.findItem(R.id.menu_copy)
        goToReadModeMenu = menu.findItem(R.id.menu_readmode)
        forwardMenu = menu.findItem(R.id.menu_forward)
        shareMenu = menu.findItem(R.id.menu_share)
        reminderAdd = menu.findItem(R.id.menu_reminder_add)
        reminderRemove = menu.findItem(R.id.menu_reminder_remove)
        deliveryStatusMenu = menu.findItem(R.id.menu_delivery_status)
        saveMenu = menu.findItem(R.id.menu_download)
        doodleMenu = menu.findItem(R.id.menu_doodle)
        directMessage = menu.findItem(R.id.menu_direct_message)
        addToFavorite = menu.findItem(R.id.menu_add_to_favorite)
        removeFromFavorites = menu.findItem(R.id.menu_remove_from_favorite)
        replyTo = menu.findItem(R.id.menu_reply)
        debugMenu = menu.findItem(R.id.menu_debug)
        pinMessage = menu.findItem(R.id.menu_pin_message)
        unpinMessage = menu.findItem(R.id.menu_unpin_message)
        reportUser = menu.findItem(R.id.menu_report)
        reportMessage = menu.findItem(R.id.menu_report_message)
        // True lets the action mode start.
        return true
    }

    override fun onActionItemClicked(actionMode: ActionMode, menuItem: MenuItem): Boolean {
        // The first selected message is read before any branch runs, so the selection must hold at
        // least one message even for list actions. Single-message actions use only this one: with
        // three messages selected, reply, delivery status or add reminder target the first alone.
        val selectedMessage = getActionsMenuData().selectedMessages[0] as Message
        // Branches are tested top to bottom against the cached items' ids and the first match
        // wins; an id matching none dispatches nothing.
        when {
            menuItem.itemId == goToReadModeMenu.itemId -> {
                actionMenuClickListener.onGoToReadMode(selectedMessage)
            }
            menuItem.itemId == copyMenu.itemId -> {
                actionMenuClickListener.onCopyMessages(getActionsMenuData().selectedMessages)
            }
            menuItem.itemId == forwardMenu.itemId -> {
                actionMenuClickListener.onForwardMessages(getActionsMenuData().selectedMessages)
            }
            menuItem.itemId == deliveryStatusMenu.itemId -> {
                actionMenuClickListener.onShowDeliveryStatus(selectedMessage)
            }
            menuItem.itemId == reminderAdd.itemId -> {
                actionMenuClickListener.onAddReminder(selectedMessage)
            }
            menuItem.itemId == reminderRemove.itemId -> {
                actionMenuClickListener.onRemoveReminder(getActionsMenuData().selectedMessages)
            }
            menuItem.itemId == saveMenu.itemId -> {
                // Each branch calls onSaveAttachment; a message matching none of them is not
                // saved.
                when {
                    selectedMessage.hasImageAttachment() || selectedMessage.hasGifAttachment() ->
                        actionMenuClickListener.onSaveAttachment(selectedMessage)
                    selectedMessage.hasVideoAttachment() ->
                        actionMenuClickListener.onSaveAttachment(selectedMessage)
                    selectedMessage.hasAudioAttachment() ->
                        actionMenuClickListener.onSaveAttachment(selectedMessage)
                    selectedMessage.hasFileAttachment() ->
                        actionMenuClickListener.onSaveAttachment(selectedMessage)
                    selectedMessage.attachment!!.type == AttachmentType.VCARD ->
                        actionMenuClickListener.onSaveAttachment(selectedMessage)
                }
            }
            menuItem.itemId == shareMenu.itemId -> {
                // Branches are tried in order and the first match picks the callback, so a message
                // passing several checks uses the earlier one. A message with an attachment of
                // another type, or with neither attachment nor text, shares nothing.
                when {
                    selectedMessage.hasGifAttachment() || selectedMessage.hasImageAttachment() ->
                        actionMenuClickListener.onShareMedia(selectedMessage)
                    selectedMessage.hasVideoAttachment() ->
                        actionMenuClickListener.onShareAttachment(selectedMessage)
                    selectedMessage.hasAudioAttachment() ->
                        actionMenuClickListener.onShareImage(selectedMessage)
                    selectedMessage.hasLocationAttachment() ->
                        actionMenuClickListener.onShareText(selectedMessage)
                    selectedMessage.hasLinkAttachment() ->
                        actionMenuClickListener.onShareLink(selectedMessage)
                    selectedMessage.hasAttachment() && (
                            selectedMessage.attachment!!.type == AttachmentType.FILE ||
                            selectedMessage.attachment!!.type == AttachmentType.VCARD) ->
                        actionMenuClickListener.onOpenAttachment(selectedMessage)
                    // Text with no attachment at all goes through onShareLink, the same callback a
                    // link attachment uses.
                    selectedMessage.text.isNotNullOrBlank() && !selectedMessage.hasAttachment() ->
                        actionMenuClickListener.onShareLink(selectedMessage)
                }
            }
            menuItem.itemId == doodleMenu.itemId -> {
                actionMenuClickListener.onDoodleMessage(selectedMessage)
            }
            menuItem.itemId == directMessage.itemId -> {
                actionMenuClickListener.onSendDirectMessage(selectedMessage)
            }
            menuItem.itemId == debugMenu.itemId -> {
                actionMenuClickListener.onDebugMessage(selectedMessage)
            }
            menuItem.itemId == addToFavorite.itemId -> {
                actionMenuClickListener.onAddFavorites(getActionsMenuData().selectedMessages)
            }
            menuItem.itemId == removeFromFavorites.itemId -> {
                actionMenuClickListener.onRemoveFromFavorites(getActionsMenuData().selectedMessages)
            }
            menuItem.itemId == deleteMenu.itemId -> {
                actionMenuClickListener.onDeleteMessages(getActionsMenuData().selectedMessages)
            }
            menuItem.itemId == replyTo.itemId -> {
                actionMenuClickListener.onReplyToMessage(selectedMessage)
            }
            menuItem.itemId == pinMessage.itemId -> {
                actionMenuClickListener.onPinMessages(getActionsMenuData().selectedMessages)
            }
            menuItem.itemId == unpinMessage.itemId -> {
                actionMenuClickListener.onUnpinMessages(getActionsMenuData().selectedMessages)
            }
            menuItem.itemId == reportUser.itemId -> {
                // allowBlockUser from the stored menu data is forwarded as the showBlockUser
                // argument.
                actionMenuClickListener.onReportUser(selectedMessage, getActionsMenuData().allowBlockUser)
            }
            menuItem.itemId == reportMessage.itemId -> {
                actionMenuClickListener.onReportMessage(selectedMessage)
            }
        }
        // Delete and the resend item skip onFinish here; every other item calls it, including one
        // that matched no branch. Resend is compared against its resource id directly because it
        // has no cached field.
        if (menuItem.itemId != deleteMenu.itemId && menuItem.itemId != R.id.menu_resend) {
            onFinish()
        }

        // False reports the click as unhandled to ActionMode even though a branch may have
        // dispatched it.
        return false
    }

    /**
     * Throws UninitializedPropertyAccessException if setActionsMenuData has not been called yet.
     */
    fun getActionsMenuData(): ActionMenuChatFactory.ActionsMenuData {
        return actionsMenuChatData
    }

    /**
     * Requires onCreateActionMode to have run, because it writes to the cached items. Calling it
     * again replaces the stored selection and reapplies every flag, so the menu follows the last
     * data passed in.
     */
    fun setActionsMenuData(actionsMenuChatData: ActionMenuChatFactory.ActionsMenuData) {
        this.actionsMenuChatData = actionsMenuChatData
        deleteMenu.isVisible = actionsMenuChatData.showDelete
        copyMenu.isVisible = actionsMenuChatData.showCopy
        goToReadModeMenu.isVisible = actionsMenuChatData.showGoToReadMode
        forwardMenu.isVisible = actionsMenuChatData.showForward
        shareMenu.isVisible = actionsMenuChatData.showShare
        deliveryStatusMenu.isVisible = actionsMenuChatData.showDeliveryStatus
        saveMenu.isVisible = actionsMenuChatData.showSave
        doodleMenu.isVisible = actionsMenuChatData.showDoodle
        directMessage.isVisible = actionsMenuChatData.showDirectMessage
        addToFavorite.isVisible = actionsMenuChatData.showAddToFavorite
        removeFromFavorites.isVisible = actionsMenuChatData.showRemoveFromFavorite
        debugMenu.isVisible = actionsMenuChatData.showDebug
        reminderAdd.isVisible = actionsMenuChatData.showReminderAdd
        reminderRemove.isVisible = actionsMenuChatData.showReminderRemove
        replyTo.isVisible = actionsMenuChatData.showReply
        pinMessage.isVisible = actionsMenuChatData.showPinMessage
        unpinMessage.isVisible = actionsMenuChatData.showUnpinMessage
        reportUser.isVisible = actionsMenuChatData.showReportUser
        reportMessage.isVisible = actionsMenuChatData.showReportMessage
    }

    /**
     * Receives what onActionItemClicked dispatches; methods taking one Message act on the first
     * selected message, and those taking a list get the whole selection.
     */
    interface ActionMenuClickListener {

        fun onSaveText(message: Message)

        fun onSaveAttachment(message: Message)

        fun onSaveDoodle(message: Message)

        fun onShareMedia(message: Message)

        fun onShareImage(message: Message)

        fun onShareText(message: Message)

        fun onShareAttachment(message: Message)

        fun onShareLink(message: Message)

        fun onRemoveDownload(message: Message)

        // region Messages
        fun onDeleteMessages(messages: List<Message>)

        fun onGoToReadMode(message: Message)

        fun onCopyMessages(messages: List<Message>)

        fun onReplyToMessage(message: Message)

        fun onForwardMessages(messages: List<Message>?)

        fun onShowDeliveryStatus(message: Message)

        fun onSendDirectMessage(message: Message)

        fun onDoodleMessage(message: Message)

        fun onDebugMessage(message: Message)
        // endregion

        fun onAddReminder(message: Message)

        fun onRemoveReminder(messages: List<Message>)

        fun onAddFavorites(messages: List<Message>)

        fun onRemoveFromFavorites(messages: List<Message>)

        fun onOpenAttachment(message: Message)

        fun onReportMessage(message: Message)

        fun onReportUser(message: Message, showBlockUser: Boolean)

        fun onPinMessages(messages: List<Message>)

        fun onUnpinMessages(messages: List<Message>)
    }
}
