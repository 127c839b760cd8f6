/*
 * Runs the contextual action bar for a multi-selection of chat headers and sends each tapped
 * action to a click listener. The framework calls onCreateActionMode first, which inflates the
 * menu and caches its items. The caller must assign actionsMenuData with the current selection
 * before any item is tapped, because onActionItemClicked reads from it. Single-chat actions get
 * the first selected header, and list actions get the whole selection. When the mode is destroyed,
 * onFinish runs so the owner can clear its own state.
 */
package se.elvivel.android.ui.home

import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import android.view.Menu
import se.elvivel.android.R
import se.elvivel.android.domain.chatheader.ChatHeader
import se.elvivel.android.ui.inbox.InboxViewModel

class ActionModeInboxController(
    actionMenuClickListener: InboxViewModel,
    private val onFinish: () -> Unit,
) : ActionMode.Callback {

    /**
     * The constructor argument is typed as InboxViewModel but stored as this interface, so
     * InboxViewModel must implement ActionMenuClickListener.
     */
    private val actionMenuClickListener: ActionMenuClickListener = actionMenuClickListener

    /**
     * These item fields are set only in onCreateActionMode, and the when branches in
     * onActionItemClicked compare against their ids, so a click before creation would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var deleteMenu: MenuItem
    lateinit var muteMenu: MenuItem
    lateinit var unMuteMenu: MenuItem
    lateinit var addToHomeScreenMenu: MenuItem
    lateinit var markAsUnreadMenu: MenuItem
    lateinit var markAsReadMenu: MenuItem
    lateinit var pinMenu: MenuItem
    lateinit var unPinMenu: MenuItem
    lateinit var debugMenu: MenuItem

    /**
     * Holds the selection that every click acts on, so the caller must assign it before the first
     * item click.
     */
    lateinit var actionsMenuData: ActionsMenuData

    override fun onDestroyActionMode(actionMode: ActionMode) {
        // Runs on every destruction of the mode, whether the user dismisses it or code finishes
        // it, so the owner can reset its selection.
        onFinish()
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater
            .inflate(R.menu.menu_actionmode_home, menu)
        deleteMenu = menu.findItem(R.id.menu_delete)
        pinMenu = menu.findItem(R.id.menu_pin)
        unPinMenu = menu.findItem(R.id.menu_unpin)
        muteMenu = menu.findItem(R.id.menu_mute)
        unMuteMenu = menu.findItem(R.id.menu_un_mute)
        addToHomeScreenMenu = menu.findItem(R.id.menu_add_to_home_screen)
        markAsUnreadMenu = menu.findItem(R.id.menu_mark_unread)
        markAsReadMenu = menu.findItem(R.id.menu_mark_as_read)
        debugMenu = menu.findItem(R.id.menu_debug)
        return true
    }

    override fun onActionItemClicked(actionMode: ActionMode, menuItem: MenuItem): Boolean {
        // The first header is read before dispatch on any item, so every click, even for a list
        // action, needs at least one selected header, or it throws IndexOutOfBoundsException.
        val chatHeaderForFirstSelectedItem: ChatHeader = actionsMenuData.listChatHeaders[0]

        when (menuItem.itemId) {
            muteMenu.itemId -> {
                actionMenuClickListener.onMute(actionsMenuData.listChatHeaders)
            }
            unMuteMenu.itemId -> {
                actionMenuClickListener.onUnmute(actionsMenuData.listChatHeaders)
            }
            addToHomeScreenMenu.itemId -> {
                actionMenuClickListener.onAddToHomeScreen(chatHeaderForFirstSelectedItem)
            }
            markAsUnreadMenu.itemId -> {
                actionMenuClickListener.onMarkAsUnread(actionsMenuData.listChatHeaders)
            }
            markAsReadMenu.itemId -> {
                actionMenuClickListener.onMarkAsRead(actionsMenuData.listChatHeaders)
            }
            debugMenu.itemId -> {
                actionMenuClickListener.onDebug(chatHeaderForFirstSelectedItem)
            }
            deleteMenu.itemId -> {
                actionMenuClickListener.onDelete(actionsMenuData.listChatHeaders)
            }
            pinMenu.itemId -> {
                actionMenuClickListener.onPin(actionsMenuData.listChatHeaders)
            }
            unPinMenu.itemId -> {
                actionMenuClickListener.onUnpin(actionsMenuData.listChatHeaders)
            }
        }
        // Returning false reports the click as unhandled, and the mode is not finished here.
        return false
    }

    /**
     * Returning false tells the framework the menu was not changed, so item visibility stays as
     * inflated.
     */
    override fun onPrepareActionMode(actionMode: ActionMode, menu: Menu): Boolean = false

    /**
     * Receives the actions, either for the whole selection or for only the first selected header.
     */
    interface ActionMenuClickListener {
        fun onDelete(chatHeaders: List<ChatHeader>)
        fun onMute(chatHeaders: List<ChatHeader>)
        fun onUnmute(chatHeaders: List<ChatHeader>)
        fun onAddToHomeScreen(chatHeader: ChatHeader)
        fun onMarkAsUnread(chatHeaders: List<ChatHeader>)
        fun onMarkAsRead(chatHeaders: List<ChatHeader>)
        fun onDebug(chatHeader: ChatHeader)
        fun onPin(chatHeaders: List<ChatHeader>)
        fun onUnpin(chatHeaders: List<ChatHeader>)
    }

    /**
     * Pairs the selected headers with mutable flags for which actions to show.
     */
    data class ActionsMenuData(
        val listChatHeaders: List<ChatHeader>,
        var showDelete: Boolean = false,
        var showMute: Boolean = false,
        var showUnMute: Boolean = false,
        var showAddHomeScreen: Boolean = false,
        var showMarkAsUnread: Boolean = false,
        var showMarkAsRead: Boolean = false,
        var showDebug: Boolean = false,
        var showPin: Boolean = false,
        var showUnPin: Boolean = false,
    )
}
