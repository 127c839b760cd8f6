package se.elvivel.android.ui.inbox

/**
 * The page of the main screen, restored from the saved state under "currentPageKey".
 */
enum class Page {
    Inbox,
    Communities,
    Menu
}
