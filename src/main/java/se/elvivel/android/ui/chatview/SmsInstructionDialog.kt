package se.elvivel.android.ui.chatview

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.koin.java.KoinJavaComponent
import se.mitarix.utils.AppSP
import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.domain.contact.ContactBuilder
import se.elvivel.android.ui.chatcreation.ChatCreationContactsDataAdapter

/** @suppress **/
class SmsInstructionDialog(
    context: ChatViewActivity,
    dialogData: DialogData
) {
    data class DialogData(
        val chat: Chat,
        val isIndonesia: Boolean
    )

    /**
     * AppSP is resolved on first access, not at construction.
     */
    val appSp: Lazy<AppSP> = KoinJavaComponent.inject(AppSP::class.java)
    val builder = AlertDialog.Builder(context)
    val dialogView: View = LayoutInflater.from(context).inflate(R.layout.dialog_sms_info, null)

    init {
        builder.setView(dialogView)

        val contactsList: RecyclerView = dialogView.findViewById(R.id.contactsList)
        /**
         * Empty callbacks make contact rows do nothing when tapped.
         */
        val adapter = ChatCreationContactsDataAdapter(context, { }, { })
        contactsList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        contactsList.adapter = adapter

        /**
         * Only users who are both active and verified are listed.
         */
        val contacts = dialogData.chat.users.usersById.values.filter { it.isActiveUser() }
            .filter { it.isVerified }
            .map {
                // Each user becomes a Contact through ContactBuilder so the shared adapter can
                // show it.
                Contact(ContactBuilder(it))
            }
        adapter.setContacts(contacts, false)
    }

    companion object
}
