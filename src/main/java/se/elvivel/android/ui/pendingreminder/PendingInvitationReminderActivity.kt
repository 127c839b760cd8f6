/*
 * Shows the pending favourite users of one chat, with a reminder action for each, and closes when
 * asked. onCreate builds the list adapter and wires both buttons to the view model's finishEvent,
 * which the activity observes in order to finish. It then passes the ChatID from the intent to the
 * view model and observes chatLiveData. That order is required because chatLiveData is only
 * assigned inside chatIdReceived. Each chat emission refreshes the header, the count message and
 * the list.
 */
package se.elvivel.android.ui.pendingreminder

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.util.extensions.sendSms

class PendingInvitationReminderActivity :
    BaseActivity(R.layout.fragment_pending_invitation_reminder) {

    private val viewBinding by viewBinding(
        PendingInvitationReminderBindingFactory()
    )

    lateinit var usersAdapter: PendingUsersAdapter
    private val viewModel: PendingInvitationReminderViewModel by viewModel()

    companion object {
        const val CHAT_ID = "chat_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tapping a row logs the event, then sends the invite text to that user's raw phone
        // number; both result callbacks are left empty.
        usersAdapter = PendingUsersAdapter {
            viewModel.statsModule.logEvent("chat_pending_reminder_sendremind")
            sendSms(
                it.phoneNumber?.rawPhoneNumber!!,
                getString(R.string.chat_invite_text),
                {},
                {})
        }
        viewBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        viewBinding.recyclerView.adapter = usersAdapter

        // Close and invite-more both end the screen through finishEvent rather than calling finish
        // directly, so every exit path goes through the observer below.
        viewBinding.closeBtn.setOnClickListener {
            viewModel.finishEvent.postUnitEvent()
        }

        viewBinding.inviteMoreBtn.setOnClickListener {
            viewModel.finishEvent.postUnitEvent()
            viewModel.statsModule.logEvent("chat_pending_reminder_invite_more")
        }

        viewModel.finishEvent.observe(this, EventObserver {
            finish()
        })

        // The CHAT_ID extra holds a serialized ChatID; reading chatLiveData below without this
        // call would hit an unset lateinit property.
        intent?.extras?.let { bundle ->
            viewModel.chatIdReceived(bundle.getSerializable(CHAT_ID) as ChatID)
        }
        viewModel.chatLiveData.observe(this) { chat: Chat ->
            if (chat.hasThumbnail) {
                viewBinding.groupImage
                    .loadAvatarByChatType(
                        this,
                        chat.type,
                        chat.image!!.getThumbnailUrl()
                    )
            }
            viewBinding.groupName.text = chat.displayName
            // The count is the number of favourite users; for example, three pending users put "3"
            // into the message format.
            viewBinding.pendingMessage.text = getString(
                R.string.pending_invites_message,
                chat.users.favoriteUsers.size.toString()
            )
            // The differ compares the new list with the previous one and updates only the rows
            // that changed.
            usersAdapter.differ.submitList(chat.users.favoriteUsers)
        }
    }
}
