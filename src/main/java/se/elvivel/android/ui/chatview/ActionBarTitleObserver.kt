/*
 * Copies each emitted title, possibly null, into the chat screen's action bar title view.
 */
package se.elvivel.android.ui.chatview

internal class ActionBarTitleObserver(private val activity: ChatViewActivity):(String?)->Unit{
    override fun invoke(title: String?) {
        activity.viewActionbarTitle.text = title
    }
}
