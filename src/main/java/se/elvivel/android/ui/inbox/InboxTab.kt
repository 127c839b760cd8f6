/*
 * Enumerates the inbox tabs, pairing each title string resource with a factory that builds the
 * tab's screen.
 */
package se.elvivel.android.ui.inbox

import androidx.annotation.StringRes
import se.elvivel.android.R

enum class InboxTab(
    @StringRes val titleRes: Int,
    val fragmentFactory: () -> Any
) {
    INBOX_CHATS(R.string.inbox_tabs_chats, { InboxChatsFragment() }),
    INBOX_COMMUNITIES(R.string.inbox_tabs_communities, { InboxCommunitiesFragment() }),
    INBOX_AI_PERSONAS(R.string.inbox_tabs_ai_personas, { InboxPersonasFragment() }),
}
