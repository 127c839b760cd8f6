/*
 * Passes each emitted link string to the chat screen's onOpenLink handler.
 */
package se.elvivel.android.ui.chatview

internal class WebLinkObserver(private val activity: ChatViewActivity):(String)->Unit{
    override fun invoke(link: String) {
        activity.onOpenLink(link)
    }
}
