/*
 * Shows the link-click bottom dialog for each emitted URL, using the activity's support fragment
 * manager.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.ui.bottomdialog.linckclick.LinkClickBottomDialog

class LinkClickDialogObserver(private val activity: ChatViewActivity) : (String) -> Unit {
    override fun invoke(url: String) {
        LinkClickBottomDialog.show(activity.supportFragmentManager, url)
    }
}
