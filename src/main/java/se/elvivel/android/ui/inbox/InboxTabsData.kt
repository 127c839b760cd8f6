/*
 * Holds the tabs to show; list order sets each tab's pager position.
 */
package se.elvivel.android.ui.inbox

data class InboxTabsData(
    val tabs: List<InboxTab>,
)
