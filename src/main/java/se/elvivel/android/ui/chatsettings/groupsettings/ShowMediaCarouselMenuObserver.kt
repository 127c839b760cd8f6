/*
 * Shows the media carousel menu for the chat id fixed at construction. The received value is
 * ignored, so each emission shows the menu again.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.attachmenthistory.menu.MediaCarouselMenuFragment

class ShowMediaCarouselMenuObserver(
    private val activity: GroupSettingsActivity,
    private val chatId: ChatID
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        MediaCarouselMenuFragment.show(activity.supportFragmentManager, chatId)
    }
}
