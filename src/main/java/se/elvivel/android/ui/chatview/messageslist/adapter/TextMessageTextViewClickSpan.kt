/*
 * Makes a link inside a text message clickable and dispatches the click by the link's scheme,
 * which the init block classifies once into linkType. Web and rtsp links and phone numbers go to
 * the OnTextMessageAutolinkClickListener, and mailto links open a view intent directly. Links with
 * any other scheme reach the listener's onEmailClick.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import java.util.Locale

/**
 * Class that handles clicks in text messages, e.g. autolinks
 * email, phone
 * http, https and rtsp open a url, tel a phone number, mailto a view intent
 */
class TextMessageTextViewClickSpan(private val url: String,
                                   private val listener: OnTextMessageAutolinkClickListener) : ClickableSpan() {
    private val linkType: Int
    val enabled: Boolean = true

    init {
        val lowerCase = url.lowercase(Locale.ROOT)
        linkType = when {
            lowerCase.startsWith("http://") ||
                    lowerCase.startsWith("https://") ||
                    lowerCase.startsWith("rtsp://") -> 1
            lowerCase.startsWith("tel:") -> 2
            lowerCase.startsWith("mailto:") -> 3
            else -> 0
        }
    }

    override fun onClick(widget: View) {
        if (!enabled) {
            return
        }
        when (linkType) {
            1 -> {
                // Handle http, https and rtsp
                listener.onUrlClick(url)
            }
            2 -> {
                // Handle tel
                val cleanPhoneNumber = url
                    .lowercase(Locale.ROOT)
                    .replace("tel:", "")
                listener.onPhoneClick(cleanPhoneNumber)
            }
            3 -> {
                // Handle mail to
                val data = Uri.parse(url)
                val context = widget.context
                val actionViewIntent = Intent(Intent.ACTION_VIEW, data)
                actionViewIntent.putExtra("com.android.browser.application_id", context.packageName)
                // If no app can handle the intent, the click is only logged.
                try {
                    context.startActivity(actionViewIntent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                    Log.w("URLSpan", "Actvity was not found for intent, $actionViewIntent")
                }
            }
            else -> {
                listener.onEmailClick(url)
            }
        }
    }

    companion object {
    }
}
