/*
 * Shares the file at the ShareData path, along with its text, through ShareUtil from the
 * fragment's activity.
 */
package se.elvivel.android.ui.favorite

import android.app.Activity
import java.io.File
import se.elvivel.android.ui.chatview.MessageActionViewModel
import se.elvivel.android.util.extensions.ShareUtil

class ShareFileHandler(private val fragment: BaseMessageListFragment) : (MessageActionViewModel.ShareData) -> Unit {
    override fun invoke(shareData: MessageActionViewModel.ShareData) {
        ShareUtil.shareFile(
            fragment.requireActivity(),
            File(shareData.path),
            shareData.textToShare
        )
    }
}
