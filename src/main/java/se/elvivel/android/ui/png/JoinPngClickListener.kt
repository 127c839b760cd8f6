/*
 * Starts joining a PNG chat from a dialog: it sets the view model's joining flag, launches joinPNG
 * in viewModelScope, and dismisses the dialog at once without waiting for the result.
 */
package se.elvivel.android.ui.png

import android.view.View
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.elvivel.android.repository.PngChatItem
import se.elvivel.android.ui.chatcreation.ImageDialog

class JoinPngClickListener(
    val activity: PngListActivity,
    val pngChatItem: PngChatItem,
    val dialog: ImageDialog
) : View.OnClickListener {
    override fun onClick(parentView: View) {
        val vm = activity.viewModel
        vm.joining.value = true
        vm.viewModelScope.launch { vm.joinPNG(pngChatItem) }
        dialog.dismiss()
    }
}
