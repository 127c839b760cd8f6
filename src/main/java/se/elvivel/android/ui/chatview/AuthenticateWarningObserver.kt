package se.elvivel.android.ui.chatview

import se.mitarix.utils.setVisibleOrGone

/**
 * Shows the authentication warning view for true and sets it gone for false.
 */
internal class AuthenticateWarningObserver(private val activity: ChatViewActivity) : (Boolean) -> Unit {
    
    override fun invoke(show: Boolean) {
        activity.viewBinding.warningAuthenticate.root.setVisibleOrGone(show)
    }
    
}
