package se.elvivel.android.ui.png

import android.view.View
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.elvivel.android.ui.chatcreation.ImageDialog

// type 0 dismisses the given dialog, any other type reloads the PNG list of the given activity
class ReloadOrDismissClickListener(
    val dialog: Any,
    val type: Int
) : View.OnClickListener {
    /**
     * dialog must be an ImageDialog when type is 0 and a PngListActivity otherwise, or the cast
     * throws ClassCastException.
     */
    override fun onClick(parentView: View) {
        if(type == 0){
            (dialog as ImageDialog).dismiss()
        }
        else{
            val activity = dialog as PngListActivity
            val vm = activity.viewModel
            // The reload lives in the view model's scope, so it survives the click and is
            // cancelled when the view model is cleared.
            vm.viewModelScope.launch { vm.loadPNGList() }
        }

    }
}
