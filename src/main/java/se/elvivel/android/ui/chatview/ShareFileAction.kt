package se.elvivel.android.ui.chatview

import java.io.File
import se.elvivel.android.ui.chatview.MessageActionViewModel.ShareData
import se.elvivel.android.util.extensions.ShareUtil

/** Share file with other apps. */
internal class ShareFileAction(
    private val activity: ChatViewActivity,
) : (ShareData) -> Unit {
    override fun invoke(data: ShareData) {
        // An empty path marks a text-only share.
        if (data.path.isEmpty()) return ShareTextAction(activity)(data.textToShare.orEmpty())
        // The path is wrapped as a File, and its existence is not checked here.
        val file = File(data.path)
        ShareUtil.shareFile(activity, file, data.textToShare)
    }
}
