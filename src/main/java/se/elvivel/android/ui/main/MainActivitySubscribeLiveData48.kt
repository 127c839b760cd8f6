/*
 * Builds a ChannelsInboxListFragment for the chat id of each received header. It hands that
 * fragment, the channels inbox container id and the tag "ChannelsInbox" to a transaction taken
 * from the activity's fragment manager.
 */
package se.elvivel.android.ui.main

import se.elvivel.android.R
import se.elvivel.android.domain.chatheader.ChatHeader
import se.elvivel.android.ui.inbox.ChannelsInboxListFragment

class MainActivitySubscribeLiveData48(val activity: MainActivity) : (ChatHeader) -> Unit {
    override fun invoke(header: ChatHeader) {
        val transaction = activity.supportFragmentManager.d()
        // Enter and exit animations, no pop animations
        transaction.b = 2130772025
        transaction.c = 2130772026
        transaction.d = 0
        transaction.e = 0
        transaction.n(
                R.id.fragmentChannelsInbox,
                ChannelsInboxListFragment.newInstance(header.chatId.value),
                "ChannelsInbox"
        )
        transaction.d()
    }
}
