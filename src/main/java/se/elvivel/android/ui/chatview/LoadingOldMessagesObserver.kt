package se.elvivel.android.ui.chatview

import se.mitarix.utils.setVisibleOrGone

/**
 * Shows the older-messages loading indicator while the flag is true and sets it gone otherwise.
 */
internal class LoadingOldMessagesObserver(private val activity: ChatViewActivity) : (Boolean) -> Unit {
    
    override fun invoke(loading: Boolean) {
        activity.viewBinding.loadingOldMessages.setVisibleOrGone(loading)
    }
    
}
