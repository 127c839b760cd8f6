/*
 * Opens a local file in an app that can view its MIME type, exposing the file through a
 * FileProvider content URI. If no app can handle it, the error is logged and a not-supported toast
 * is shown.
 */
package se.elvivel.android.ui.favorite

import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.core.content.FileProvider
import se.mitarix.utils.showToastResId
import se.elvivel.android.R
import se.elvivel.android.ui.chatview.MessageClickHandlerViewModel

internal class OpenLocalDocumentHandler(private val fragment: BaseMessageListFragment) : (MessageClickHandlerViewModel.OpenLocalDocument) -> Unit {
    override fun invoke(data: MessageClickHandlerViewModel.OpenLocalDocument) {
        val fileUri = FileProvider.getUriForFile(
            fragment.requireContext(),
            "se.elvivel.android.provider",
            data.file
        )

        val openFile = Intent(Intent.ACTION_VIEW)
            .setDataAndType(fileUri, data.mimeType)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            fragment.startActivity(openFile)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            fragment.context?.showToastResId(R.string.file_not_support_this_device_t)
        }
    }
}
