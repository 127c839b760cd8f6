/*
 * Each call returns a new LiveData that holds whether the current user logged in unauthenticated,
 * and that value is not updated afterwards.
 */
package se.elvivel.android.ui.chatview

import androidx.lifecycle.MutableLiveData

internal class ShowUnauthenticatedWarningProvider(
    private val viewModel: ChatViewModel
): () -> MutableLiveData<Boolean> {

    override fun invoke(): MutableLiveData<Boolean> {
        return MutableLiveData<Boolean>().apply {
            value = viewModel.chatRepository.currentUser.isUnauthenticatedLogin()
        }
    }
}
