/*
 * Models list rows as an SMS header, an internet header or a chat with its country, each keyed by
 * the itemKey used for row identity.
 */
package se.elvivel.android.ui.hybridgroupsettings

import se.elvivel.android.domain.Country
import se.elvivel.android.domain.chatheader.ChatHeader

sealed class HybridChatItem(
    val itemKey: String
) {
    class HeaderSms(idItem: String) : HybridChatItem(idItem)
    class HeaderInternet(idItem: String) : HybridChatItem(idItem)
    data class ChatItem(
        val idItem: String,
        val chatHeader: ChatHeader,
        val country: Country
    ): HybridChatItem(idItem)

    companion object
}
