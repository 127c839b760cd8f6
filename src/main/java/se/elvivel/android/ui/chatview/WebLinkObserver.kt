package se.elvivel.android.ui.chatview

private class WebLinkObserver(private val activity: ChatViewActivity):(String)->Unit{
    override fun invoke(link: String) {
        activity.onOpenLink(link)
    }
}
