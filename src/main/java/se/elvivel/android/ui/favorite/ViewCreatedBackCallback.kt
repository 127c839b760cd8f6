package se.elvivel.android.ui.favorite

import androidx.activity.OnBackPressedCallback

internal class ViewCreatedBackCallback(
    private val fragment: BaseMessageListFragment) : (OnBackPressedCallback) -> Unit {

    override fun invoke(callback: OnBackPressedCallback) {
        val searchView = fragment.searchView
        // An open search is closed first; otherwise back is passed on to the activity
        if (searchView != null && !searchView.isIconified) {
            fragment.messageActionViewModel.downloadInProgress = false
            fragment.exitSearch()
        } else {
            // Disabled first so the dispatcher skips this callback instead of calling it again;
            // nothing here re-enables it.
            callback.isEnabled = false
            fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

}
