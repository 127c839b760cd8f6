/*
 * Callbacks for links, email addresses and phone numbers tapped in message text.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter

interface OnTextMessageAutolinkClickListener {

    fun onUrlClick(url: String)

    fun onEmailClick(email: String)

    fun onPhoneClick(phone: String)
}
