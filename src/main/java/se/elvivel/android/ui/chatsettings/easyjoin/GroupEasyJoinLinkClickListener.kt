/*
 * Turns a button click into an action on the easy-join link view model. Each listener is fixed to
 * one Event and either asks for a link or posts the toUrl(true) link to the share or copy event.
 */
package se.elvivel.android.ui.chatsettings.easyjoin

import android.view.View
import se.mitarix.utils.livedata.postEvent

class GroupEasyJoinLinkClickListener(
    private val activity: GroupEasyJoinLinkActivity,
    private val event: Event
) : View.OnClickListener {
    /**
     * One listener is made per button, and the value passed in decides which branch onClick takes.
     */
    enum class Event { REQUEST, SHARE, COPY }

    override fun onClick(view: View) {
        when (event) {
            Event.REQUEST -> activity.viewModel.onRequestLink()
            Event.SHARE -> activity.viewModel.let {
                it.shareLinkEvent.postEvent(it.chat.getEasyJoin().toUrl(true))
            }
            Event.COPY -> activity.viewModel.let {
                it.copyLinkEvent.postEvent(it.chat.getEasyJoin().toUrl(true))
            }
        }
    }

}
