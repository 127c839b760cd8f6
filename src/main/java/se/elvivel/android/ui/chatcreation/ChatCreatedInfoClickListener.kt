/*
 * Handles a click on one of the two buttons of ChatCreatedInfoDialogFragment. Type 0 logs the
 * app-button event and passes the chat id to the hosting activity. Any other type logs the
 * SMS-button event and passes the chat's cleaned phone number, so that chat must have a phone
 * number. The activity must implement ChatCreatedInfoDialogListener, or the cast throws.
 */
package se.elvivel.android.ui.chatcreation

import android.view.View
import se.elvivel.android.domain.chat.Chat

class ChatCreatedInfoClickListener(private val fragment: ChatCreatedInfoDialogFragment,
                                   private val chat: Chat,
                                   private val type: Int
                                   ) : View.OnClickListener  {
        override fun onClick(click: View) {
            if (type == 0) {
                fragment.statsModule.logEvent("chat_creation_dialog_app_button_click", null)
                (fragment.activity as ChatCreatedInfoDialogListener).onChatSelected(chat.id)
            } else {
                fragment.statsModule.logEvent("chat_creation_dialog_sms_button_click", null)
                (fragment.activity as ChatCreatedInfoDialogListener).onPhoneNumberSelected(chat.phoneNumber!!.cleanPhoneNumber)
            }
        }
    }
