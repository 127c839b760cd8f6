/*
 * Casts each observed payload to a ChatID and opens that chat through the activity.
 */
package se.elvivel.android.ui.main

import se.elvivel.android.domain.chat.ChatID

internal class MainActivitySubscribeLiveData12(private val activity: MainActivity) : (t: Any) -> Unit {
    override fun invoke(value: Any) {
        val t = value as ChatID
        activity.openChat(t)
    }
}
