/*
 * Removes the dynamic link extra and the data URI from the activity's intent, so later reads of
 * that intent no longer find the link.
 */
package se.elvivel.android.ui.chatview

/** Clear dynamic link data from intent. */
internal class ClearDynamicLinkAction(
    private val activity: ChatViewActivity,
) : (Unit) -> Unit {
    override fun invoke(param: Unit) {
        activity.intent.removeExtra("com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA")
        activity.intent.data = null
    }
}
