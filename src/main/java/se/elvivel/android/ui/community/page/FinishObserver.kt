/*
 * Closes the community page activity each time a finish event is delivered.
 */
package se.elvivel.android.ui.community.page

class FinishObserver(private val activity: CommunityPageActivity) : (Unit) -> Unit {
    override fun invoke(u: Unit) {
        activity.finish()
    }
}
