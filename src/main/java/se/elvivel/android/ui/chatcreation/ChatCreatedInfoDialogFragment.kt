/*
 * A non-cancelable bottom sheet shown after a chat is created. It logs a display event, reads the
 * Chat from its arguments under ARG_CHAT_DATA and puts the chat's cleaned phone number in the
 * title. Each button reports to the parent fragment only if that fragment implements
 * ChatCreatedInfoDialogListener: the primary button passes the phone number, the secondary one the
 * chat id. Both buttons then dismiss. The view setup throws if the Chat argument is absent or has
 * no phone number.
 */
package se.elvivel.android.ui.chatcreation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.java.KoinJavaComponent
import se.elvivel.android.R
import se.elvivel.android.databinding.ChatCreatedInfoBottomDialogBinding
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.bottomdialog.ExpandedBottomSheetDialogFragment

open class ChatCreatedInfoDialogFragment : ExpandedBottomSheetDialogFragment() {

    /**
     * Binds to the view inflated in onCreateView, so it can only be used once that view exists.
     */
    private val viewBinding by viewBinding(ChatCreatedInfoBottomDialogBinding::bind)
    val statsModule: StatsModule by KoinJavaComponent.inject(StatsModule::class.java)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.chat_created_info_bottom_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The user must pick one of the two buttons; back presses and outside taps do not close
        // the sheet.
        isCancelable = false
        statsModule.logEvent("chat_creation_dialog_displayed", null)

        val chat = requireArguments().getSerializable(ARG_CHAT_DATA) as Chat
        // format string taking the chat's phone number
        viewBinding.titleText.text = String.format(getString(R.string.chat_created_info_title),
            chat.phoneNumber!!.cleanPhoneNumber)

        viewBinding.primaryButton.setOnClickListener {
            val parent = parentFragment
            val hasListener = parent is ChatCreatedInfoDialogListener
            if (hasListener) {
                val listener = parent as ChatCreatedInfoDialogListener
                listener.onPhoneNumberSelected(chat.phoneNumber!!.cleanPhoneNumber)
            }
            dismiss()
        }
        viewBinding.secondaryButton.setOnClickListener {
            val parent = parentFragment
            val hasListener = parent is ChatCreatedInfoDialogListener
            if (hasListener) {
                val listener = parent as ChatCreatedInfoDialogListener
                listener.onChatSelected(chat.id)
            }
            dismiss()
        }
    }

    companion object {
        const val ARG_CHAT_DATA = "chat_data"
    }
}
