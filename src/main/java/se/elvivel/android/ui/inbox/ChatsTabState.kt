package se.elvivel.android.ui.inbox

/**
 * Which chat list the chats tab shows; its button acts on the state.
 */
enum class ChatsTabState {
    Normal,
    Archive
}
