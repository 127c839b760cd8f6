/*
 * Responds to a share-failure Event by showing an error dialog with a retry label. The same Event
 * goes to both dialog callbacks, FinishEventAction with the activity and MarkEventHandledAction.
 */
package se.elvivel.android.ui.community.page

import se.mitarix.utils.livedata.Event
import se.mitarix.utils.showConfirmDialog
import se.elvivel.android.R

class ShareFailedObserver(
    private val activity: CommunityPageActivity
): Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        val event = p1 as Event<Unit>
        activity.showConfirmDialog(
            activity.getString(R.string.get_share_failed),
            R.string.retry,
            R.string.error_occurred_title,
            false,
            FinishEventAction(event, activity),
            MarkEventHandledAction(event),
        )
    }
}
