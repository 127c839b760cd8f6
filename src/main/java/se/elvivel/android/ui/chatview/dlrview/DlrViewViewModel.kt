/*
 * Exposes the delivery-report rows for one message as LiveData: loadMessage wraps the module's
 * observed data in DlrViewViewModelLoadMessageFlow and converts it with asLiveData, so loadMessage
 * must run before messageLiveData is read.
 */
package se.elvivel.android.ui.chatview.dlrview

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.user.User
import se.elvivel.android.repository.DLRModule
import se.elvivel.librarycurrentuser.CurrentUser

class DlrViewViewModel(
    val currentUser: CurrentUser,
    val dlrModule: DLRModule
) : ViewModel() {

    data class DlrRowData(
        val user: User,
        val message: Message,
        val status: Int,
        val time: SupertextTime?,
        val viaSms: Boolean
    )

    /**
     * Reading this before loadMessage has run throws UninitializedPropertyAccessException.
     */
    lateinit var dlrRows: LiveData<List<DlrRowData>>

    val messageLiveData: LiveData<List<DlrRowData>> get() = dlrRows

    fun loadMessage(messageId: Long) {
        dlrRows = DlrViewViewModelLoadMessageFlow(dlrModule.observeMessageUsersDlr(messageId), this).asLiveData()
    }
}
